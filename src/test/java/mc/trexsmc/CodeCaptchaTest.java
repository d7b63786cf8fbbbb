/*
 * Tests CAB's code captcha on a server started in this process by CabServer.fresh. Each test
 * drives the server with console-style lines such as join, chat, move and tick, then checks what
 * server.line answers and what each player received. Every test except the last starts from a new
 * folder, so only the config lines it passes apply and no saved player carries over. The last test
 * runs two separate processes on one folder to check that saveplayerdata.yml survives a restart.
 * PREFIX and LOCKED are shared with the other test classes.
 */
package mc.trexsmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class CodeCaptchaTest {
    /**
     * This is the default Prefix after colour translation; CommandTest changes "&bCAB" in the
     * config and gets "§9New" in this place. Prompts put a space after it and the red error lines
     * do not, so assertions build each string exactly as it is sent.
     */
    static final String PREFIX = "\u00A78[\u00A7bCAB\u00A78]\u00A7f";
    /**
     * Each line is an action by Bob whose reply ends in " cancelled" while he is locked and in "
     * done" once he has passed; the chat line is a command, so it also brings the message that
     * commands are blocked.
     */
    static final String[] LOCKED = { "break Bob", "place Bob", "drop Bob", "click Bob", "interact Bob", "chat Bob /spawn" };

    @Test
    void joiningPlayerIsLockedUntilTypingTheCodeThenPlaysAndIsRemembered() throws Exception {
        CraftServer server = CabServer.fresh(null);
        server.line("join Bob");
        CraftPlayer bob = server.getPlayer("Bob");

        // 2147483647 is Integer.MAX_VALUE, so the effects last until CAB removes them.
        assertTrue(bob.getReceived().contains("effect + BLINDNESS 5 for 2147483647 ticks"));
        assertTrue(bob.getReceived().contains("effect + CONFUSION 5 for 2147483647 ticks"));
        String code = CabServer.code(bob);
        // With the default config the code is six characters from this set, which leaves out I, O,
        // 0 and 1.
        assertTrue(code.matches("[ABCDEFGHJKLMNPQRSTUVWXYZ23456789]{6}"), code);
        assertTrue(bob.getReceived().contains(PREFIX + " \u00A7ePlease type the code \u00A7a" + code + " \u00A7ein chat to play."));
        // The move is cancelled, so Bob stays at 0 64 0; after he passes, the same move reaches 5
        // 70 5.
        assertEquals("Bob: move cancelled, at 0.0 64.0 0.0", server.line("move Bob 5 70 5"));
        for (String line : LOCKED) {
            assertTrue(server.line(line).endsWith(" cancelled"), line);
        }
        assertTrue(bob.getReceived().contains(PREFIX + "\u00A7cPass the captcha before using commands."));
        server.line("tick 60");
        // After 60 ticks the code has been asked for twice, once at join and once more as a
        // reminder.
        assertEquals(2, CabServer.count(bob, "Please type the code"));

        // The right code is not hidden: it goes out as ordinary chat.
        assertEquals("<Bob> " + code, server.line("chat Bob " + code));

        assertTrue(bob.getReceived().contains("packet TITLE {\"text\": \"\u00A7aVerified\"}"));
        assertTrue(bob.getReceived().contains("packet SUBTITLE {\"text\": \"\u00A77Have a good game!\"}"));
        assertTrue(bob.getReceived().contains("effect - BLINDNESS"));
        assertTrue(bob.getReceived().contains("effect - CONFUSION"));
        assertTrue(bob.hasPermission("CAB.use"));
        assertTrue(YamlConfiguration.loadConfiguration(CabServer.SAVED).getBoolean("Bob"));
        assertEquals("Bob: move done, at 5.0 70.0 5.0", server.line("move Bob 5 70 5"));
        for (String line : LOCKED) {
            assertTrue(server.line(line).endsWith(" done"), line);
        }
        server.line("tick 1200");
        // After Bob passes, 1200 more ticks bring no further reminder and no kick.
        assertEquals(2, CabServer.count(bob, "Please type the code"));
        assertTrue(bob.isOnline());
    }

    @Test
    void wrongCodeIsAnsweredAndHiddenWhileAnOpOrAHolderOfCabUseSkipsTheCaptcha() throws Exception {
        CraftServer server = CabServer.fresh(null);
        server.line("op Ann");
        server.line("join Ann");
        server.line("perm Dan CAB.use");
        server.line("join Dan");
        server.line("join Bob");
        CraftPlayer ann = server.getPlayer("Ann");
        CraftPlayer bob = server.getPlayer("Bob");

        // A wrong answer is cancelled, so Ann never sees it, while Bob is told it is wrong.
        assertEquals("Bob: chat cancelled", server.line("chat Bob hello"));

        assertTrue(bob.getReceived().contains(PREFIX + "\u00A7cThat is not the code."));
        assertFalse(ann.getReceived().contains("<Bob> hello"));
        assertEquals(0, CabServer.count(ann, "effect"));
        assertEquals(0, CabServer.count(ann, "Please type"));
        assertEquals("<Ann> hi", server.line("chat Ann hi"));
        assertEquals("Ann: break done", server.line("break Ann"));
        assertEquals(0, CabServer.count(server.getPlayer("Dan"), "effect"));
    }

    @Test
    void codeIsAcceptedInAnyLetterCase() throws Exception {
        // RandomCode limits the characters the code is drawn from; sending the code upper-cased
        // still unlocks Bob, so the check ignores case.
        CraftServer server = CabServer.fresh("RandomCode: abc\n");
        server.line("join Bob");
        CraftPlayer bob = server.getPlayer("Bob");

        server.line("chat Bob " + CabServer.code(bob).toUpperCase());

        assertTrue(bob.getReceived().contains("effect - BLINDNESS"));
    }

    @Test
    void onlyAnUnverifiedPlayerIsKickedAfterTimeKick() throws Exception {
        CraftServer server = CabServer.fresh("TimeKick: 100\n");
        server.line("join Bob");
        server.line("join Cid");
        CraftPlayer bob = server.getPlayer("Bob");
        CraftPlayer cid = server.getPlayer("Cid");
        server.line("chat Cid " + CabServer.code(cid));

        // With TimeKick 100, Bob is still online after 99 ticks and is kicked on the 100th.
        server.line("tick 99");
        assertTrue(bob.isOnline());
        server.line("tick 1");

        assertFalse(bob.isOnline());
        assertEquals("kicked: \u00A7cYou did not pass the captcha in time.", bob.getReceived().get(bob.getReceived().size() - 1));
        assertTrue(cid.isOnline());
        // No task is left once one player has passed and the other has been kicked.
        assertEquals(0, server.getScheduler().countPendingTasks());
    }

    @Test
    void withoutSavePlayerDataAPlayerWhoQuitMustPassAgain() throws Exception {
        CraftServer server = CabServer.fresh("SavePlayerData: false\n");
        server.line("join Bob");
        server.line("chat Bob " + CabServer.code(server.getPlayer("Bob")));
        server.line("quit Bob");

        server.line("join Bob");

        CraftPlayer again = server.getPlayer("Bob");
        // getPlayer gives a new player with its own received list, so a count of 1 means the
        // rejoin locked him again.
        assertEquals(1, CabServer.count(again, "effect + BLINDNESS"));
        assertEquals("Bob: break cancelled", server.line("break Bob"));
        assertFalse(YamlConfiguration.loadConfiguration(CabServer.SAVED).getBoolean("Bob"));
    }

    @Test
    void withSavePlayerDataARememberedPlayerSkipsTheCaptchaAfterARestart() throws Exception {
        // A code drawn only from "x" with length 3 is always "xxx", so the answer can be written
        // into the process input ahead of time.
        CabServer.freshFolder("RandomCode: x\nLengthCode: 3\n");
        CabServer.runProcess("join Bob\nchat Bob xxx\nstop\n");
        assertTrue(new String(Files.readAllBytes(CabServer.SAVED.toPath()), "UTF-8").contains("Bob: true"));

        // The second process reads the saved "Bob: true" at start, so Bob joins unlocked.
        String output = CabServer.runProcess("join Bob\nbreak Bob\nstop\n");

        assertFalse(output.contains("BLINDNESS"), output);
        assertFalse(output.contains("Please type the code"), output);
        assertTrue(output.contains("Bob: break done"), output);
    }
}
