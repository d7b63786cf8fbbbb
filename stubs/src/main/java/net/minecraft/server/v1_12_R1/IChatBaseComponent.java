// Stand-in for the Minecraft server's chat component of v1_12_R1 (see README.md): ChatSerializer.a keeps the JSON as sent.
package net.minecraft.server.v1_12_R1;

public interface IChatBaseComponent extends net.minecraft.server.IChatBaseComponent {
    class ChatSerializer {
        public static IChatBaseComponent a(String json) {
            return () -> json;
        }
    }
}
