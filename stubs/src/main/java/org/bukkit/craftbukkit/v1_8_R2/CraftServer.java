// Stand-in for the CraftBukkit server of v1_8_R2 (see README.md and org.bukkit.craftbukkit.CraftServer).
package org.bukkit.craftbukkit.v1_8_R2;

public class CraftServer extends org.bukkit.craftbukkit.CraftServer {
}
