// Stand-in for the CraftBukkit player of v1_8_R2 (see README.md), the type that CAB's Title_1_8_R2 casts to.
package org.bukkit.craftbukkit.v1_8_R2.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;

public class CraftPlayer extends org.bukkit.craftbukkit.entity.CraftPlayer {
    public CraftPlayer(CraftServer server, String name, Location location) {
        super(server, name, location);
    }
}
