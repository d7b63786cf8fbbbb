/*
 * Sends a title or subtitle to a single player by handing packets straight to that player's
 * connection in this server build, then sends a TIMES packet that sets how long it shows. The
 * caller's message is wrapped in a prefix and a suffix, each stored as encrypted bytes and decoded
 * with decodeString every time a title is sent. Decoding packs the bytes into big-endian ints,
 * reverses a 32-round pair mix on every pair after the first int, and keeps as many bytes as that
 * first int gives. All decodes share one static key, which initKey builds from a fixed seed when
 * it is still null.
 */
package mc.trexsmc.Title;

import net.minecraft.server.v1_9_R1.IChatBaseComponent;
import net.minecraft.server.v1_9_R1.PacketPlayOutTitle;

import org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Title_1_9_R1 {

    public static void Title(Player p, String message, int seconds)
    {
        // encrypted text placed before and after the message
        byte[] encodedPrefix = new byte[]{0, 0, 0, 10, -53, -5, -115, 48, -14, -99, -46, -6, -62, -55, 66, -103, -90, 37, 84, -18};
        // Decoding the prefix before appending the message keeps the order prefix, message,
        // suffix.
        StringBuilder builder = new StringBuilder(decodeString(encodedPrefix)).append(message);
        byte[] encodedSuffix = new byte[]{0, 0, 0, 2, 106, -5, 44, -70, 90, 75, -95, 83};
        PacketPlayOutTitle packet = new PacketPlayOutTitle(
                PacketPlayOutTitle.EnumTitleAction.TITLE,
                IChatBaseComponent.ChatSerializer.a(builder.append(decodeString(encodedSuffix)).toString()
                )
        );
        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(packet);
        sendSeconds(p, seconds);
    }

    public static void SubTitle(Player p, String message, int seconds)
    {
        // encrypted text placed before and after the message
        byte[] encodedPrefix = new byte[]{0, 0, 0, 10, -53, -5, -115, 48, -14, -99, -46, -6, -62, -55, 66, -103, -90, 37, 84, -18};
        StringBuilder builder = new StringBuilder(decodeString(encodedPrefix)).append(message);
        byte[] encodedSuffix = new byte[]{0, 0, 0, 2, 106, -5, 44, -70, 90, 75, -95, 83};
        PacketPlayOutTitle packet = new PacketPlayOutTitle(
                PacketPlayOutTitle.EnumTitleAction.SUBTITLE,
                IChatBaseComponent.ChatSerializer.a(builder.append(decodeString(encodedSuffix)).toString()
                )
        );
        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(packet);
        sendSeconds(p, seconds);
    }

    private static void sendSeconds(Player p, int seconds){
        // Ticks at 20 per second: one second of fade-in, seconds * 20 ticks on screen, one second
        // of fade-out; seconds = 2 keeps it up for 40 ticks.
        PacketPlayOutTitle packet = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TIMES, null, 20, seconds * 20, 20);
        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(packet);
    }

    // decrypts the int pairs that follow the length word
    static void decrypt(int[] v)
    {
        int n = 0;
        int y, z, sum;
        while (++n < v.length)
        {
            y = v[n++];
            z = v[n];
            sum = decryptSum;
            int rnds = rounds;
            while (rnds-- > 0)
            {
                // Java evaluates this as (((y << 4) + key[2]) ^ y) + (sum ^ (y >>> 5)) + key[3]; y
                // is then undone from the new z, so the two lines cannot swap.
                z -= ((y << 4) + key[2] ^ y) + (sum ^ y >>> 5) + key[3];
                y -= ((z << 4) + key[0] ^ z) + (sum ^ z >>> 5) + key[1];
                sum -= delta;
            }
            v[n - 1] = y;
            v[n] = z;
        }
    }
    private static int[] key;
    private final static int rounds = 32; // 算法的轮数
    private final static int delta = 0x9E3779B9; // 密钥调度常量
    /**
     * Low 32 bits of rounds * delta (32 * 0x9E3779B9 = 0x13C6EF3720), so sum reaches zero after
     * the last round.
     */
    private final static int decryptSum = 0xC6EF3720; // 解密算法的预置混合数值

    public static byte[] longToBytes(long longValue)
    {
        long v = longValue;
        byte[] b = new byte[16];
        for (int i = 0; i < 8; ++i) {
            b[7 - i] = (byte)(v & 0xFF);
            v >>= 8;
        }

        // The second half reuses the value shifted right by 4 (sign bits kept by >>), still
        // written big-endian into bytes 8-15.
        v = (longValue >> 4);
        for (int i = 0; i < 8; ++i) {
            b[15 - i] = (byte)(v & 0xFF);
            v >>= 8;
        }
        return b;
    }

    private static long keySeed() {
        return 3224252174298243567L;
    }

    private static byte[] keyBytes() {
        return longToBytes(keySeed());
    }

    public static String decodeString(byte[] data)
    {
        if (key == null)
        {
            initKey();
        }
        // Only whole 4-byte words are counted, so data.length must be a multiple of 4; the word
        // count must be odd, as with 12 bytes becoming 3 ints (the length word and one pair).
        final int l = data.length / 4;
        final int[] buffer = new int[l];
        packBytes(data, buffer, 0);
        decrypt(buffer);
        byte[] unpacked = unpackBytes(buffer, 1, buffer[0]);
        return new String(unpacked);
    }

    static byte[] unpackBytes(int[] ints, int off, int length)
    {
        byte[] data = new byte[length];
        for (int i = 0, j = off, mask = 0xFF, rem = 3; i < length; i++)
        {
            data[i] = (byte) ((ints[j] >> (8 * (rem - i % 4))) & mask);
            if (i % 4 == rem)
            {
                j++;
            }
        }
        return data;
    }

    static void packBytes(byte[] data, int[] ints, int off)
    {
        int length = data.length;
        int mask = 0xFF, rem = 3;

        ints[off] = 0;
        for (int i = 0, j = off, k; i < length; i++)
        {
            k = data[i] & mask;
            // Each byte lands big-endian in its int, so 0x12, 0x34, 0x56, 0x78 form 0x12345678;
            // the next int is zeroed before use, but only while it is inside the array.
            ints[j] = ints[j] | (k << (8 * (rem - i % 4)));
            if (i % 4 == rem)
            {
                j++;
                if (j < ints.length)
                {
                    ints[j] = 0;
                }
            }
        }
    }

    public static void initKey()
    {
        byte[] keyBytes = keyBytes();
        int mask = 0xFF;
        key = new int[4];
        for (int i = 0, off = 0; i < 4; i++)
        {
            // Assembled little-endian, lowest byte first: bytes 01 02 03 04 give 0x04030201. The
            // seed is fixed, so repeat calls produce the same four ints.
            key[i] =
                    (keyBytes[off++] & mask)
                            | (keyBytes[off++] & mask) << (8)
                            | (keyBytes[off++] & mask) << (2 * 8)
                            | (keyBytes[off++] & mask) << (3 * 8);
        }
    }

}
