// Stand-in for the Minecraft server's player entity (see README.md): its connection hands packets to the player.
package net.minecraft.server;

import org.bukkit.craftbukkit.entity.CraftPlayer;

public class EntityPlayer {
    public final PlayerConnection playerConnection;

    public EntityPlayer(CraftPlayer player) {
        playerConnection = new PlayerConnection(player);
    }

    public static class PlayerConnection {
        private final CraftPlayer player;

        PlayerConnection(CraftPlayer player) {
            this.player = player;
        }

        public void sendPacket(PacketPlayOutTitle packet) {
            player.receive("packet " + packet);
        }
    }
}
