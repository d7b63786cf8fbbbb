// Stand-in for the Minecraft server's title packet (see README.md), shared by the versions' own.
package net.minecraft.server;

public class PacketPlayOutTitle {
    public enum EnumTitleAction {
        TITLE, SUBTITLE, TIMES
    }

    private final EnumTitleAction action;
    private final IChatBaseComponent text;
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
        this(action, text, -1, -1, -1);
    }

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
        this.action = action;
        this.text = text;
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() {
        // Gives the action followed by the JSON, or by the times when there is no text; the
        // server's packet keeps Object's toString.
        return action + " " + (text != null ? text.json() : fadeIn + " " + stay + " " + fadeOut);
    }
}
