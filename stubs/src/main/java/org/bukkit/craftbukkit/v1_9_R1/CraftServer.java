// Stand-in for the CraftBukkit server of v1_9_R1 (see README.md and org.bukkit.craftbukkit.CraftServer).
package org.bukkit.craftbukkit.v1_9_R1;

public class CraftServer extends org.bukkit.craftbukkit.CraftServer {
}
