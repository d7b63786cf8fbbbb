/*
 * Tests CAB in address mode, which IP_MODE turns on in place of the code. A joining player is
 * locked, just as in code mode, until a chat line holds the server's address. A wrong line is
 * hidden and answered, and a holder of CAB.use skips the check. The tests also check that no
 * scheduled task is left after the player passes or leaves.
 */
package mc.trexsmc;

import static mc.trexsmc.CodeCaptchaTest.LOCKED;
import static mc.trexsmc.CodeCaptchaTest.PREFIX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class IpCaptchaTest {
    /**
     * Turns the code captcha off and the address captcha on.
     */
    private static final String IP_MODE = "CABCODE: false\nCABIP: true\n";

    @Test
    void joiningPlayerIsLockedUntilTypingTheServerAddressThenPlays() throws Exception {
        CraftServer server = CabServer.fresh(IP_MODE);
        server.line("join Bob");
        CraftPlayer bob = server.getPlayer("Bob");
        String ask = PREFIX + " \u00A7ePlease type the address of this server in chat to play.";

        assertTrue(bob.getReceived().contains("effect + BLINDNESS 5 for 2147483647 ticks"));
        assertTrue(bob.getReceived().contains("effect + CONFUSION 5 for 2147483647 ticks"));
        assertTrue(bob.getReceived().contains(ask));
        for (String line : LOCKED) {
            assertTrue(server.line(line).endsWith(" cancelled"), line);
        }
        assertTrue(bob.getReceived().contains(PREFIX + "\u00A7cPass the captcha before using commands."));

        // The address may sit among other words in the line.
        server.line("chat Bob it is 127.0.0.1");

        assertTrue(bob.getReceived().contains("packet TITLE {\"text\": \"\u00A7aVerified\"}"));
        assertTrue(bob.getReceived().contains("effect - BLINDNESS"));
        assertTrue(bob.getReceived().contains("effect - CONFUSION"));
        // Passing in address mode also records the player in saveplayerdata.yml.
        assertTrue(YamlConfiguration.loadConfiguration(CabServer.SAVED).getBoolean("Bob"));
        for (String line : LOCKED) {
            assertTrue(server.line(line).endsWith(" done"), line);
        }
        server.line("tick 1200");
        // After Bob passes, 1200 more ticks bring no further ask and no kick, and leave no
        // scheduled task.
        assertEquals(1, bob.getReceived().stream().filter(ask::equals).count());
        assertTrue(bob.isOnline());
        assertEquals(0, server.getScheduler().countPendingTasks());
    }

    @Test
    void wrongAddressIsAnsweredAndHiddenWhileAHolderOfCabUseSkipsTheCaptcha() throws Exception {
        CraftServer server = CabServer.fresh(IP_MODE);
        server.line("perm Dan CAB.use");
        server.line("join Dan");
        server.line("join Bob");
        CraftPlayer bob = server.getPlayer("Bob");

        // The wrong answer is cancelled and Bob stays blinded.
        assertEquals("Bob: chat cancelled", server.line("chat Bob play.example.com"));

        assertTrue(bob.getReceived().contains(PREFIX + "\u00A7cThat is not the address of this server."));
        assertFalse(bob.getReceived().contains("effect - BLINDNESS"));
        assertEquals(0, CabServer.count(server.getPlayer("Dan"), "effect"));
        server.line("quit Bob");
        server.line("tick 1200");
        // Bob leaves without passing, and 1200 ticks later no task for him is left.
        assertEquals(0, server.getScheduler().countPendingTasks());
    }
}
