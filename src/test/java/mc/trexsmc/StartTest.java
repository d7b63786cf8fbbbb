/*
 * Runs the server jar in its own process on a new folder with no config.yml. It checks that CAB is
 * enabled, that a joining player is asked for the code and locked, and that the console is
 * refused. It also checks that the default config.yml then written holds the expected values and
 * every listed key.
 */
package mc.trexsmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void serverLoadsCabFromPluginsWritesDefaultConfigAndAnswersConsoleLines() throws Exception {
        CabServer.freshFolder(null);

        String output = CabServer.runProcess("join Bob\nbreak Bob\nconsole CAB\nstop\n");

        assertTrue(output.contains("Enabling CAB"), output);
        assertTrue(output.contains("Please type the code"), output);
        assertTrue(output.contains("Bob: break cancelled"), output);
        assertTrue(output.contains("cannot use this command in addition to Console"), output);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(CabServer.CONFIG);
        assertTrue(config.getBoolean("CABCODE"));
        assertEquals(false, config.getBoolean("CABIP"));
        assertEquals(1200, config.getInt("TimeKick"));
        // By default, the list of addresses accepted in address mode has two entries.
        assertEquals(2, config.getStringList("CaptchaIP").size());
        // Each of these keys must be present with a value that reads as text.
        for (String key : new String[] { "Prefix", "SavePlayerData", "RandomCode", "LengthCode", "Title", "SubTitle",
                "SecondDisplayTitleSubTitle", "Message.SendCode", "Message.SendIp", "Message.IncorrectCode", "Message.IncorrectIp",
                "Message.CanNotCommand", "Message.NotCaptChaKick", "Message.CommandHelp", "Message.SuccessfulReload",
                "Message.NotPermission" }) {
            assertTrue(config.getString(key) != null, key);
        }
    }
}
