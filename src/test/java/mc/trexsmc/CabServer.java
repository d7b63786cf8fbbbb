package mc.trexsmc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;

/** Lays out the server folder (the tests' working folder, target/server) and starts the stand-in server in it. */
final class CabServer {
    static final File PLUGINS = new File("plugins");
    static final File CONFIG = new File("plugins/CAB/config.yml");
    static final File SAVED = new File("plugins/CAB/saveplayerdata.yml");
    /**
     * The code is the run of non-space characters between §a and " §e" in a reminder line.
     */
    private static final Pattern CODE = Pattern.compile("\u00A7a(\\S+) \u00A7e");

    private CabServer() {
    }

    /** A new folder holding only the built CAB.jar in plugins/, and the config lines given, if any, in its config.yml. */
    static void freshFolder(String config) throws IOException {
        if (PLUGINS.exists()) {
            try (Stream<Path> files = Files.walk(PLUGINS.toPath())) {
                // Deepest paths come first, since File.delete fails on a folder that still holds
                // files.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // This makes plugins/CAB as well, so a config can be written before the plug-in first
        // runs.
        CONFIG.getParentFile().mkdirs();
        // Needs the cab.jar system property; without it new File(null) throws
        // NullPointerException.
        Files.copy(new File(System.getProperty("cab.jar")).toPath(), new File(PLUGINS, "CAB.jar").toPath());
        // With null no config.yml is written, and the plug-in writes its defaults when enabled, as
        // StartTest checks.
        if (config != null) {
            Files.write(CONFIG.toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
    }

    static CraftServer start(CraftServer server) throws Exception {
        server.start(PLUGINS);
        return server;
    }

    /** A v1_12_R1 server in a new folder. */
    static CraftServer fresh(String config) throws Exception {
        freshFolder(config);
        return start(new org.bukkit.craftbukkit.v1_12_R1.CraftServer());
    }

    /** The code that the last reminder asked the player for. */
    static String code(CraftPlayer player) {
        List<String> received = player.getReceived();
        // Searches newest first, since reminders repeat and only the last one counts.
        for (int i = received.size() - 1; i >= 0; i--) {
            Matcher matcher = CODE.matcher(received.get(i));
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        throw new AssertionError("no code sent to " + player.getName() + ": " + received);
    }

    static long count(CraftPlayer player, String part) {
        return player.getReceived().stream().filter(line -> line.contains(part)).count();
    }

    /** Runs the stand-in server's jar in its own process in this folder, as the README's start does, with these console lines. */
    static String runProcess(String consoleLines) throws Exception {
        File serverJar = new File(CraftServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", serverJar.getPath(), "v1_12_R1")
                .redirectErrorStream(true).start();
        // Closing stdin lets the server's readLine reach end of input even if no stop line was
        // sent.
        try (OutputStream in = process.getOutputStream()) {
            in.write(consoleLines.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All output is drained before waitFor, so the child cannot stall on a full pipe.
        try (InputStream output = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n = output.read(buffer); n > 0; n = output.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        process.waitFor();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
