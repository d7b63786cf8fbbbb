// Stand-in for the Bukkit API (see README.md): only the members that CAB or the stand-in server call.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    void reloadConfig();

    void saveConfig();

    void onEnable();

    void onDisable();
}
