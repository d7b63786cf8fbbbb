// Stand-in for the Minecraft server's chat component (see README.md), shared by the versions' own: the JSON as sent.
package net.minecraft.server;

public interface IChatBaseComponent {
    String json();
}
