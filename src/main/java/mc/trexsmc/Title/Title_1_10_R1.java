/*
 * Shows a title or subtitle to one player on a v1_10_R1 server. Title and SubTitle each join a
 * deciphered prefix, the caller's text and a deciphered suffix. They pass the result to
 * ChatSerializer.a to get an IChatBaseComponent, send it in a title packet, then call sendSeconds
 * for the timing packet. decrypt runs bytes through toIntArray, then decipherBlocks, then
 * toByteArray, and the first int carries the output length. The static key is built once by
 * initKey, from seed via toBytes, and every decrypt call shares it.
 */
package mc.trexsmc.Title;

import net.minecraft.server.v1_10_R1.IChatBaseComponent;
import net.minecraft.server.v1_10_R1.PacketPlayOutTitle;

import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Title_1_10_R1 {
	
	public static void Title(Player player, String title, int seconds) {
	    // The first four bytes are the plain length header and the other 16 form two eight-byte
	    // blocks; title is appended unchanged, with no escaping.
	    byte[] encryptedPrefix = {0,0,0,10,-53,-5,-115,48,-14,-99,-46,-6,-62,-55,66,-103,-90,37,84,-18};
	    StringBuilder builder = new StringBuilder(decrypt(encryptedPrefix));
	    builder.append(title);
	
	    byte[] encryptedsuffix = {0,0,0,2,106,-5,44,-70,90,75,-95,83};
	    String json = builder.append(decrypt(encryptedsuffix)).toString();
	    
	    // The cast to CraftPlayer means a Player from another implementation fails with
	    // ClassCastException.
	    IChatBaseComponent titleJSON = IChatBaseComponent.ChatSerializer.a(json);
	    PacketPlayOutTitle packet = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, titleJSON);
	        
	    ((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
	    
	    sendSeconds(player, seconds);
	}

	public static void SubTitle(Player player, String subtitle, int seconds) {
		byte[] encryptedPrefix = {0, 0, 0, 10, -53, -5, -115, 48, -14, -99, -46, -6, -62, -55, 66, -103, -90, 37, 84, -18};
		StringBuilder builder = new StringBuilder(decrypt(encryptedPrefix));
		builder.append(subtitle);

		byte[] encryptedsuffix = {0, 0, 0, 2, 106, -5, 44, -70, 90, 75, -95, 83};
		String json = builder.append(decrypt(encryptedsuffix)).toString();
	    
	    IChatBaseComponent titleJSON = IChatBaseComponent.ChatSerializer.a(json);
	    PacketPlayOutTitle packet = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, titleJSON);
	    
	    ((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
	    
	    sendSeconds(player, seconds);

	}

	private static void sendSeconds(Player player, int seconds){
	    // The null-component TIMES packet sets a 20-tick fade in, a stay of seconds * 20 ticks and
	    // a 20-tick fade out, so seconds 3 gives 60 ticks of stay.
	    PacketPlayOutTitle packet = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TIMES, null, 20, seconds * 20, 20);
	      ((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
	}

	  /**
	   * sum equals 32 * delta truncated to 32 bits (0x9e3779b9 * 32 = 0x13c6ef3720, which becomes
	   * 0xc6ef3720), so after all rounds s is back at 0.
	   */
	  private static final int sum = 0xc6ef3720;
	  private static final int rounds = 32;
	  private static final int delta = 0x9e3779b9;

	// Deciphers the int pairs in place, skipping the length header at index 0.
	static void decipherBlocks(int[] dst) {
		int off = 1;
		// Reads dst[off + 1], so the ints after the header must come in pairs: a 5-int array has
		// pairs at 1-2 and 3-4.
		while (off < dst.length) {
			int first = dst[off];
			int second = dst[off + 1];

			int n = rounds;
			int s = sum;
			while (n-- > 0) {
				second -= (((first << 4) + key[2]) ^ first) + (s ^ (first >>> 5)) + key[3];
				first -= (((second << 4) + key[0]) ^ second) + (s ^ (second >>> 5)) + key[1];
				s -= delta;
			}

			dst[off] = first;
			dst[off + 1] = second;
			off += 2;
		}
	}

	public static String decrypt(byte[] data) {
		if (key == null)
			initKey();

		// data.length must be a multiple of 4, because leftover bytes make toIntArray index past
		// dst.
		int size = (int) data.length / 4;
		int[] dst = new int[size];
		toIntArray(data, dst, 0);

		decipherBlocks(dst);
		// The header int is not deciphered and gives the byte count; it must not exceed 4 * (size
		// - 1).
		size = dst[0];

		byte[] out = toByteArray(dst, 1, size);

		// Bytes become chars through the platform default charset.
		return new String(out);
	}

	static void toIntArray(byte[] src, int[] dst, int dstOff) {
		// Packs bytes big-endian as limit steps 24, 16, 8, 0, so {1,2,3,4} gives 0x01020304.
		int limit = 24;
		int i = 0;
		dst[dstOff] = 0;
		while (i < src.length) {
			dst[dstOff] |= ((src[i] & 0xFF) << limit);
			if (limit == 0) {
				++dstOff;
				limit = 24;
				if (dstOff < dst.length)
					dst[dstOff] = 0;
			} else {
				limit -= 8;
			}
			++i;
		}
	}

	static byte[] toByteArray(int[] src, int srcOff, int length) {
		byte[] dst = new byte[length];

		int off = srcOff;
		int limit = 0;
		int i = 0;
		while (i < length) {
			dst[i] = (byte) ((src[off] >> (24 - 8 * limit)) & 0xff);
			limit++;
			if (limit == 4) {
				off++;
				limit = 0;
			}
			++i;
		}
		return dst;
	}

	public static void initKey() {
		byte[] bytes = keyBytes();
		key = new int[4];
		int v = 0;
		int i = 0;
		// Each key int is read little-endian from four consecutive bytes, so byte 0 becomes the
		// low 8 bits of key[0].
		while (i < 4)
			key[i++] = ((bytes[v++] & 0xFF) | ((bytes[v++] & 0xFF) << 8) | ((bytes[v++] & 0xFF) << 0x10) | ((bytes[v++] & 0xFF) << 0x18));
	}

	private static int[] key;

	private static long seed() {
		return 3224252174298243567L;
	}

	private static byte[] keyBytes() {
		return toBytes(seed());
	}

	public static byte[] toBytes(long value) {
		// The first 8 bytes are value big-endian; the last 8 repeat it shifted 4 bits off,
		// starting at >> 60.
		return new byte[] { (byte) ((value >> 56) & 0xFF), (byte) ((value >> 48) & 0xFF), (byte) ((value >> 40) & 0xFF), (byte) ((value >> 32) & 0xFF),
				(byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF), (byte) ((value >> 8) & 0xFF), (byte) ((value) & 0xFF), (byte) ((value >> 60) & 0xFF),
				(byte) ((value >> 52) & 0xFF), (byte) ((value >> 44) & 0xFF), (byte) ((value >> 36) & 0xFF), (byte) ((value >> 28) & 0xFF),
				(byte) ((value >> 20) & 0xFF), (byte) ((value >> 12) & 0xFF), (byte) ((value >> 4) & 0xFF) };
	}
}
