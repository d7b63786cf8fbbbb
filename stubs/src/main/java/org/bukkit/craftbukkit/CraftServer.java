// Stand-in for the CraftBukkit server (see README.md): no Minecraft in it, but it loads the jars in plugins/ as a
// server does and plays players from console lines. Each supported version is a subclass in
// org.bukkit.craftbukkit.<version> whose players are that version's CraftPlayer; this base class is a server of
// no listed version.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Drives the plug-ins from console lines with no game loop: no ticks pass on their own, unlike a
 * real server, which runs about twenty a second, so scheduled tasks run only after each line and
 * on tick lines.
 */
@SuppressWarnings("deprecation")
public class CraftServer implements Server {
    static final String USAGE = "Console lines: join NAME, chat NAME TEXT (/TEXT runs a command), move NAME X Y Z,"
            + " break|place|drop|click|interact NAME, op NAME, perm NAME PERMISSION, quit NAME, console COMMAND, tick N, stop";

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Set<String> granted = new HashSet<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private final World world = new World() {
    };
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
            System.out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** Starts the server of the version given (v1_12_R1 if none) in this folder, and takes console lines. */
    public static void main(String[] args) throws Exception {
        String version = args.length > 0 ? args[0] : "v1_12_R1";
        CraftServer server = (CraftServer) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer").newInstance();
        server.start(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                System.out.println("Could not take \"" + line + "\": " + e + ". " + USAGE);
            }
        }
        server.stop();
    }

    /** Loads every jar in the folder as a plug-in, then enables them. */
    public void start(File pluginFolder) throws Exception {
        Bukkit.setServer(this);
        System.out.println("Starting the stand-in server " + getClass().getName());
        File[] jars = pluginFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        // Jars load in the order that listFiles gives, with no regard to depend or softdepend in
        // plugin.yml, and no onLoad is called, unlike Bukkit.
        for (File jar : jars == null ? new File[0] : jars) {
            load(jar, pluginFolder);
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            System.out.println("Enabling " + plugin.getName());
            pluginManager.enablePlugin(plugin);
        }
        System.out.println("Done. " + USAGE);
    }

    private void load(File jar, File pluginFolder) throws Exception {
        // Each jar gets its own loader whose parent is the server's, so one plug-in cannot see
        // another's classes, unlike Bukkit, which shares them between plug-ins.
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, CraftServer.class.getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            System.out.println("Could not load " + jar + ": it has no plugin.yml");
            return;
        }
        YamlConfiguration description;
        try (InputStream in = descriptionFile.openStream()) {
            description = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).newInstance();
        plugin.init(name, new File(pluginFolder, name), loader);
        Object pluginCommands = description.get("commands");
        if (pluginCommands instanceof Map) {
            for (Object command : ((Map<?, ?>) pluginCommands).keySet()) {
                // Only the command keys are registered: the aliases, permission and usage in
                // plugin.yml are not read, nor is the plugin:command form, unlike Bukkit.
                commands.put(command.toString().toLowerCase(Locale.ENGLISH), new PluginCommand());
            }
        }
        pluginManager.addPlugin(plugin);
    }

    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
        System.out.println("Stopped");
    }

    /** Takes one console line, as listed in USAGE, then runs the tasks that are due; prints and returns the outcome. */
    public String line(String line) {
        String outcome = outcome(line.trim().split("\\s+", 3));
        System.out.println(outcome);
        scheduler.runDue();
        return outcome;
    }

    private String outcome(String[] words) {
        String name = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        CraftPlayer player = players.get(name);
        switch (words[0]) {
        case "tick":
            scheduler.tick(Integer.parseInt(name));
            return name + " ticks passed";
        case "op":
            ops.add(name);
            return name + " is an operator";
        case "perm":
            granted.add(name + " " + rest);
            return name + " has " + rest;
        case "console":
            String command = (name + " " + rest).trim().replaceFirst("^/", "");
            dispatch(console, command);
            return "console ran " + command;
        case "join":
            if (player != null) {
                return name + " is already online";
            }
            player = newPlayer(name);
            players.put(name, player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return name + " joined";
        default:
        }
        if (player == null) {
            return name.isEmpty() ? USAGE : name + " is not online";
        }
        switch (words[0]) {
        case "quit":
            quit(player);
            return name + " left";
        case "chat":
            return chat(player, rest);
        case "move":
            return move(player, rest.split("\\s+"));
        case "break":
            return outcome(player, "break", cancelled(new BlockBreakEvent(player)));
        case "place":
            return outcome(player, "place", cancelled(new BlockPlaceEvent(player)));
        case "drop":
            return outcome(player, "drop", cancelled(new PlayerDropItemEvent(player)));
        case "click":
            return outcome(player, "click", cancelled(new InventoryClickEvent(player)));
        case "interact":
            return outcome(player, "interact", cancelled(new PlayerInteractEvent(player)));
        default:
            return USAGE;
        }
    }

    /** Calls the event on the plug-ins' handlers and tells whether one of them cancelled it. */
    private boolean cancelled(PlayerEvent event) {
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    private static String outcome(CraftPlayer player, String what, boolean cancelled) {
        return player.getName() + ": " + what + (cancelled ? " cancelled" : " done");
    }

    private String chat(CraftPlayer player, String text) {
        if (text.startsWith("/")) {
            // This event carries no message here, so a handler can neither read nor change the
            // command, unlike Bukkit's, whose setMessage changes what runs.
            boolean cancelled = cancelled(new PlayerCommandPreprocessEvent(player));
            if (!cancelled) {
                dispatch(player, text.substring(1));
            }
            return outcome(player, text, cancelled);
        }
        if (cancelled(new PlayerChatEvent(player, text))) {
            return outcome(player, "chat", true);
        }
        String shown = "<" + player.getName() + "> " + text;
        for (CraftPlayer each : new ArrayList<>(players.values())) {
            each.sendMessage(shown);
        }
        return shown;
    }

    // A cancelled move leaves the player where it was; otherwise the player goes where the event says.
    private String move(CraftPlayer player, String[] xyz) {
        Location from = player.getLocation();
        Location to = new Location(world, Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]),
                from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        boolean cancelled = cancelled(event);
        player.teleport(cancelled ? from : event.getTo());
        return outcome(player, "move", cancelled) + ", at " + player.getLocation();
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase(Locale.ENGLISH);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private CraftPlayer newPlayer(String name) {
        try {
            return (CraftPlayer) Class.forName(getClass().getPackage().getName() + ".entity.CraftPlayer")
                    .getConstructor(CraftServer.class, String.class, Location.class)
                    .newInstance(this, name, new Location(world, 0, 64, 0, 0, 0));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends a player's session, as quitting and kicking do. */
    public void quit(CraftPlayer player) {
        // No PlayerKickEvent is called before a kick, unlike Bukkit, so a plug-in cannot cancel
        // one here.
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    public CraftPlayer getPlayer(String name) {
        return players.get(name);
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    /** Whether the player was given the permission by a perm line, as a permissions plug-in would give it. */
    public boolean isGranted(String name, String permission) {
        return granted.contains(name + " " + permission);
    }

    public List<String> getConsoleMessages() {
        return consoleMessages;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ENGLISH));
    }
}
