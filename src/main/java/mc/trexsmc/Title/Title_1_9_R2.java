/*
 * Sends title and subtitle packets to a player, wrapping the caller's text between two fixed
 * strings that are stored encrypted and decoded on every call. Title and SubTitle build the text,
 * send it, and then call sendSeconds to send the display timing. decodeText packs bytes into ints
 * and runs an XTEA-style decryption over them. Its key is derived once from a fixed seed into the
 * shared static key_p, and the result is unpacked into a string.
 */
package mc.trexsmc.Title;

import net.minecraft.server.v1_9_R2.IChatBaseComponent;
import net.minecraft.server.v1_9_R2.PacketPlayOutTitle;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Title_1_9_R2 {
 
	private static final int SUM_INIT = -957401312;
	/**
	 * Null until the first decodeText call, which fills it with four key words through
	 * initKeyWords.
	 */
	private static int[] key_p;
	private static final int ROUND = 32;
	private static final int DELTA_R = -1640531527;
	
	public static void Title(Player p, String text, int seconds){
		IChatBaseComponent chatTitle;
		PacketPlayOutTitle title;
		
		// The prefix and suffix are decoded again on each call, and the caller's text goes between
		// them unchanged. The joined string is handed to ChatSerializer.a, whose result goes into
		// the packet.
		StringBuilder builder = new StringBuilder(decodeText(new byte[] {0, 0, 0, 10, -53, -5, -115, 48, -14, -99, -46, -6, -62, -55, 66, -103, -90, 37, 84, -18}));
	    builder.append(text);
		chatTitle = IChatBaseComponent.ChatSerializer.a(builder.append(decodeText(new byte[] {0, 0, 0, 2, 106, -5, 44, -70, 90, 75, -95, 83})).toString());
		title = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, chatTitle);
        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(title);
        // Timing is sent after the text packet, using the same seconds value.
        sendSeconds(p, seconds);
	}
	
	public static void SubTitle(Player p, String text, int seconds){
		IChatBaseComponent chatTitle;
		PacketPlayOutTitle title;
		
		StringBuilder builder = new StringBuilder(decodeText(new byte[] {0, 0, 0, 10, -53, -5, -115, 48, -14, -99, -46, -6, -62, -55, 66, -103, -90, 37, 84, -18}));
	    builder.append(text);
		chatTitle = IChatBaseComponent.ChatSerializer.a(builder.append(decodeText(new byte[] {0, 0, 0, 2, 106, -5, 44, -70, 90, 75, -95, 83})).toString());
		title = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, chatTitle);
        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(title);
        sendSeconds(p, seconds);
	}
	
	 private static void sendSeconds(Player p, int seconds){
	        PacketPlayOutTitle title;

	        // Times are in ticks at 20 per second: fade in and fade out are 1 s each, and
	        // seconds=3 gives a stay of 60 ticks.
	        title = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TIMES, null, 20, seconds * 20, 20);

	        ((CraftPlayer)p).getHandle().playerConnection.sendPacket(title);

	    }
	 
	/**
	 * Decrypts pairs in place starting at index 1, leaving v[0] as the length header, so v.length
	 * must be odd or v[j+1] runs past the end. Each pair gets 32 rounds, with sum starting at
	 * SUM_INIT and stepping down by DELTA_R each round; key_p must already be set.
	 */
	static void xteaDecrypt(int[] v) {
	    int j = 1;
	    while(j<v.length) {
	      int n = ROUND;
	      int x = v[j], y = v[j+1], sum = SUM_INIT;
	      while (n-- > 0) {
	        y -= (((x << 4) + key_p[2]) ^ x) + (sum ^ (x >>> 5)) + key_p[3];
	        x -= (((y << 4) + key_p[0]) ^ y) + (sum ^ (y >>> 5)) + key_p[1];
	        sum -= DELTA_R;
	      }
	      v[j] = x;
	      v[j+1] = y;
	      j += 2;
	    }
	  }
	
	public static String decodeText(byte[] text) {
		if(key_p == null) {
			initKeyWords();
		}
		
		// transfer byte array to int array
	    int[] b = new int[text.length/4];
	    // Bytes are read big-endian, four per int, so a 20-byte input gives five ints, the first
	    // being the length header.
	    packBytesToInts(text, b, 0);
	    // decrypt data
	    xteaDecrypt(b);
	    // bytes to string
	    byte[] r = unpackIntsToBytes(b, 1, b[0]);
	    return new String(r);
	}
	
	static void packBytesToInts(byte[] byteArray, int[] intArray, int intArrayOffset) {
	    int shift = 24;
	    intArray[intArrayOffset] = 0;
	    for (int i = 0; i < byteArray.length; i++) {
	      intArray[intArrayOffset] |= (byteArray[i] & 0xff) << shift;
	      if (shift == 0) {
	        intArrayOffset++;
	        shift = 24;
	        if (intArrayOffset < intArray.length)
	          intArray[intArrayOffset] = 0;
	      } else
	        shift -= 8;
	    }
	  }
	
	/**
	 * Returns 16 bytes: the first eight are x in big-endian order, and the next eight come from
	 * shifts offset by four bits, so each straddles two nibbles of x.
	 */
	public static byte[] longToBytes(long x) {
        return new byte[] {(byte) ((x >> 56) & 0xff), (byte) ((x >> 48) & 0xff),
        		(byte) ((x >> 40) & 0xff), (byte) ((x >> 32) & 0xff),
        		(byte) ((x >> 24) & 0xff), (byte) ((x >> 16) & 0xff),
        		(byte) ((x >> 8) & 0xff),(byte) ((x >> 0) & 0xff),
        		(byte) ((x >> 60) & 0xff), (byte) ((x >> 52) & 0xff),
        		(byte) ((x >> 44) & 0xff), (byte) ((x >> 36) & 0xff),
        		(byte) ((x >> 28) & 0xff), (byte) ((x >> 20) & 0xff),
        		(byte) ((x >> 12) & 0xff), (byte) ((x >> 4) & 0xff)};
    }
	
	private static long getKeySeed() {
		return 3224252174298243567l;
	}
	
	// transfer integer array to bytes
	  static byte[] unpackIntsToBytes(int[] intArray, int intArrayOffset, int byteLength) {
	    byte[] b = new byte[byteLength];
	    int j = intArrayOffset;
	    int k = 0;
	    // k counts bytes within the current int, most significant first; after four bytes, j moves
	    // to the next int.
	    for (int i = 0; i < b.length; i++) {
	      b[i] = (byte) ((intArray[j] >> (24 - 8 * k)) & 0xff);
	      k++;
	      if (k == 4) {
	        j++;
	        k = 0;
	      }
	    }
	    return b;
	  }
	
	public static void initKeyWords() {
		byte[] key = getKeySeedBytes();
		key_p = new int[4];
		int pos = 0;
		for (int i = 0; i < 4; i++,pos++) {
			// Each word is built little-endian from four key bytes. With the extra pos++ in the
			// loop header, pos steps by four, reading bytes 0-3, 4-7, 8-11 and 12-15.
			key_p[i] = (key[pos] & 0xff) | ((key[pos+1] & 0xff)<<8) | ((key[pos+2] & 0xff)<<16) | ((key[pos+3] & 0xff)<<24);
			pos+=3;
		}
	}
	
	private static byte[] getKeySeedBytes() {
		return longToBytes(getKeySeed());
	}

}
