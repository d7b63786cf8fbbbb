// Stand-in for the Bukkit API (see README.md): only the members that CAB or the stand-in server call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);
}
