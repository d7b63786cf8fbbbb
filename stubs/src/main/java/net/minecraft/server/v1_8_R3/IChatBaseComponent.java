// Stand-in for the Minecraft server's chat component of v1_8_R3 (see README.md): ChatSerializer.a keeps the JSON as sent.
package net.minecraft.server.v1_8_R3;

public interface IChatBaseComponent extends net.minecraft.server.IChatBaseComponent {
    class ChatSerializer {
        public static IChatBaseComponent a(String json) {
            return () -> json;
        }
    }
}
