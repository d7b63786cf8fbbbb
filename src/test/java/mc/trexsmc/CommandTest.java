/*
 * Tests the /cab command. An op's reload reads config.yml again and re-enables CAB exactly once. A
 * bare /cab gives help, reload is refused to a player without permission, and both are refused
 * from the console.
 */
package mc.trexsmc;

import static mc.trexsmc.CodeCaptchaTest.PREFIX;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class CommandTest {

    @Test
    void reloadByAnOpReadsTheConfigAgainAndReenablesCabOnce() throws Exception {
        CraftServer server = CabServer.fresh(null);
        server.line("op Ann");
        server.line("join Ann");
        CraftPlayer ann = server.getPlayer("Ann");
        String config = new String(Files.readAllBytes(CabServer.CONFIG.toPath()), StandardCharsets.UTF_8);
        // Changing the prefix in the file makes the reload reply show that the config was read
        // again.
        Files.write(CabServer.CONFIG.toPath(), config.replace("&bCAB", "&9New").getBytes(StandardCharsets.UTF_8));

        // The subcommand is matched in any letter case.
        server.line("chat Ann /cab rElOaD");

        assertEquals("\u00A78[\u00A79New\u00A78]\u00A7f \u00A7aCAB reloaded.", ann.getReceived().get(ann.getReceived().size() - 1));
        server.line("join Bob");
        CraftPlayer bob = server.getPlayer("Bob");
        // One blindness effect and one prompt show that reloading did not register CAB's listeners
        // twice.
        assertEquals(1, CabServer.count(bob, "effect + BLINDNESS"));
        assertEquals(1, CabServer.count(bob, "Please type the code"));
        assertEquals("Bob: break cancelled", server.line("break Bob"));
    }

    @Test
    void helpNoPermissionAndConsoleAnswers() throws Exception {
        CraftServer server = CabServer.fresh(null);
        server.line("join Bob");
        CraftPlayer bob = server.getPlayer("Bob");
        server.line("chat Bob " + CabServer.code(bob));
        List<String> received = bob.getReceived();

        server.line("chat Bob /CAB");
        assertEquals(PREFIX + " \u00A7e/CAB Reload \u00A77- reload CAB", received.get(received.size() - 1));
        server.line("chat Bob /Cab Reload");
        // Bob has passed the captcha but is neither op nor a holder of permission, so reload is
        // refused.
        assertEquals(PREFIX + " \u00A7cYou do not have permission.", received.get(received.size() - 1));

        server.line("console CAB");
        server.line("console /cab reload");
        String console = PREFIX + " \u00A7ccannot use this command in addition to Console";
        // The console is refused for both forms, with or without the slash.
        assertEquals(2, server.getConsoleMessages().stream().filter(console::equals).count());
    }
}
