/*
 * Checks the Verified title across server versions. For each listed version, CAB's static Version
 * reports true, and the player who passes gets the title followed by times, subtitle and times
 * again. A plain CraftServer of no listed version gives false, and no packets are sent, yet the
 * player is still unlocked.
 */
package mc.trexsmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class TitleTest {

    /** Starts the server, lets Bob pass the captcha and gives what reached him from his answer on. */
    private static CraftPlayer passedOn(CraftServer server) throws Exception {
        // The folder has to be ready before start, because start loads CAB from plugins/.
        CabServer.freshFolder(null);
        CabServer.start(server);
        server.line("join Bob");
        CraftPlayer bob = server.getPlayer("Bob");
        server.line("chat Bob " + CabServer.code(bob));
        return bob;
    }

    private static Object supportedVersion(CraftServer server) throws Exception {
        // Version is static on CAB's main class, so it is invoked with a null target on the
        // instance's class.
        return server.getPluginManager().getPlugin("CAB").getClass().getMethod("Version").invoke(null);
    }

    @Test
    void everySupportedVersionSendsTitleAndSubtitleWithTheirTimes() throws Exception {
        for (String version : Arrays.asList("v1_8_R2", "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_10_R1", "v1_11_R1", "v1_12_R1")) {
            // Each version's server class is found by name, so adding a version only means adding
            // it to the list.
            CraftServer server = (CraftServer) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer").newInstance();
            CraftPlayer bob = passedOn(server);

            assertEquals(true, supportedVersion(server), version);
            int title = bob.getReceived().indexOf("packet TITLE {\"text\": \"\u00A7aVerified\"}");
            // The title cannot come first, since the effects and the prompt reach Bob before it.
            assertTrue(title > 0, version + bob.getReceived());
            assertEquals(Arrays.asList("packet TIMES 20 60 20", "packet SUBTITLE {\"text\": \"\u00A77Have a good game!\"}",
                    "packet TIMES 20 60 20"), bob.getReceived().subList(title + 1, title + 4), version);
            // Each server is stopped before the next version starts in the same folder.
            server.stop();
        }
    }

    @Test
    void unlistedVersionSendsNoTitleYetLetsThePlayerIn() throws Exception {
        CraftServer server = new CraftServer();
        CraftPlayer bob = passedOn(server);

        assertEquals(false, supportedVersion(server));
        // None of the messages Bob received is a packet.
        assertEquals(0, CabServer.count(bob, "packet"));
        assertTrue(bob.getReceived().contains("effect - BLINDNESS"));
        assertEquals("Bob: break done", server.line("break Bob"));
    }
}
