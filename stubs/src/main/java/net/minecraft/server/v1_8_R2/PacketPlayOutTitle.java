// Stand-in for the Minecraft server's title packet of v1_8_R2 (see README.md).
package net.minecraft.server.v1_8_R2;

public class PacketPlayOutTitle extends net.minecraft.server.PacketPlayOutTitle {
    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
        super(action, text);
    }

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
        super(action, text, fadeIn, stay, fadeOut);
    }
}
