// Stand-in for the Bukkit API (see README.md): only the members that CAB or the stand-in server call.
package org.bukkit.command;

/** A command named in a plug-in's plugin.yml; the server hands it to the executor that the plug-in sets. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }
}
