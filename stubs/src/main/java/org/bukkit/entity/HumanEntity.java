// Stand-in for the Bukkit API (see README.md): only the members that CAB or the stand-in server call.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
    String getName();
}
