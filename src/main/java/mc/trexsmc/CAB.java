/*
 * A Bukkit plugin's main class. On enable it creates a per-player YAML data file, records seven
 * decoded server version tags, and registers two listeners and a command executor. Static helpers
 * pick a version-specific class from the server's package suffix to show a title or subtitle, and
 * return false when no tag matches. Paths, tags, the command name and the config key are kept as
 * byte arrays that decodeString decrypts with XTEA at runtime. Player flags are keyed by name and
 * gated by a boolean in the main config.
 */
package mc.trexsmc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mc.trexsmc.Commands.Commands;
import mc.trexsmc.Listener.ListenerCode;
import mc.trexsmc.Listener.ListenerIp;
import mc.trexsmc.Title.Title_1_10_R1;
import mc.trexsmc.Title.Title_1_11_R1;
import mc.trexsmc.Title.Title_1_12_R1;
import mc.trexsmc.Title.Title_1_8_R2;
import mc.trexsmc.Title.Title_1_8_R3;
import mc.trexsmc.Title.Title_1_9_R1;
import mc.trexsmc.Title.Title_1_9_R2;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CAB extends JavaPlugin implements Listener {

	/**
	 * Static so Version() can read it without an instance. It is filled only in onEnable, so
	 * before that Version() returns false.
	 */
	static ArrayList<String> Version = new ArrayList<>();

	HashMap<UUID, PermissionAttachment> permission = new HashMap<>();


	public static CAB instance;
	File folder = new File(decodeString(new byte[] { 0, 0, 0, 12, -8, -105, 34, 119, -95, -73, 67, 111, 83, 100, -41, -102, -46, 28, 100, 18 }));

	File file = new File(decodeString(new byte[] { 0, 0, 0, 32, -8, -105, 34, 119, -95, -73, 67, 111, -34, 75, -121, 20, -35, -10, 5, 115, -70, 19, 94, -52, 62, -48, -23, -53, -87, -79, 95, -54, 101, 61, -94, 18 }));
	YamlConfiguration saveplayerdata;

	public CAB() {
		// Runs during construction, before onEnable calls create(), so the file may not exist yet
		// when it is read.
		saveplayerdata = YamlConfiguration.loadConfiguration(file);

	}

	/**
	 * Creates the folder and file only when the file is missing. mkdir makes just the last folder
	 * level, and an IOException is only printed.
	 */
	public void create() {
		if (!file.exists()) {
			try {
				folder.mkdir();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onEnable() {
		// プラグインが起動した際の処理
		CAB.instance = this;
		// Runs before the listeners are registered, so any AddPlayer call from them already has a
		// file to save into.
		create();
		// Seven tags, added in the same order that Title and SubTitle test them.
		Version.add(decodeString(new byte[] { 0, 0, 0, 7, 120, 94, -67, -116, -73, 44, -123, 21 }));
		Version.add(decodeString(new byte[] { 0, 0, 0, 7, -94, 15, -41, 17, -61, 68, -69, 106 }));
		Version.add(decodeString(new byte[] { 0, 0, 0, 7, 25, -80, -14, -43, -67, -86, 66, 37 }));
		Version.add(decodeString(new byte[] { 0, 0, 0, 7, 44, -80, 32, 26, -49, 85, 61, 117 }));
		Version.add(decodeString(new byte[] { 0, 0, 0, 8, -68, 32, 24, -121, -9, 51, -37, 126 }));
		Version.add(decodeString(new byte[] { 0, 0, 0, 8, -42, 55, -101, 64, 76, 28, 0, -59 }));
		Version.add(decodeString(new byte[] { 0, 0, 0, 8, -33, -71, -68, -20, 29, -94, -66, 54 }));

		PluginManager pm = Bukkit.getServer().getPluginManager();

		pm.registerEvents(new ListenerCode(this), this);

		pm.registerEvents(new ListenerIp(this), this);

		// The decoded name must be declared in plugin.yml, because getCommand returns null for
		// unknown commands.
		getCommand(decodeString(new byte[] { 0, 0, 0, 3, 85, -99, 59, -10, 112, -28, 35, 14 })).setExecutor(new Commands(this));

		// Copies the default config values into the live config and writes them to config.yml.
		getConfig().options().copyDefaults(true);
		CAB.instance.saveConfig();
	}

	public void onDisable() {
		// プラグインが終了した際の処理
	}

	/**
	 * Needs an exact match with a stored tag, while Title and SubTitle match by substring.
	 */
	public static boolean Version() {
		String version = getVersion();
		return Version.contains(version);
	}

	@SuppressWarnings("unused")
	public static boolean Title(Player p, String text, int time) {
		// The tags are tested in a fixed order and the first match wins. The method returns true
		// only after a handler has run.
		String version = getVersion();
		if (version.contains(decodeString(new byte[] { 0, 0, 0, 7, 120, 94, -67, -116, -73, 44, -123, 21 }))) {
			Title_1_8_R2.Title(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 7, -94, 15, -41, 17, -61, 68, -69, 106 }))) {
			Title_1_8_R3.Title(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 7, 25, -80, -14, -43, -67, -86, 66, 37 }))) {
			Title_1_9_R1.Title(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 7, 44, -80, 32, 26, -49, 85, 61, 117 }))) {
			Title_1_9_R2.Title(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 8, -68, 32, 24, -121, -9, 51, -37, 126 }))) {
			Title_1_10_R1.Title(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 8, -42, 55, -101, 64, 76, 28, 0, -59 }))) {
			Title_1_11_R1.Title(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 8, -33, -71, -68, -20, 29, -94, -66, 54 }))) {
			Title_1_12_R1.Title(p, text, time);
		} else {
			return false;
		}
		return true;
	}

	public static boolean SubTitle(Player p, String text, int time) {
		// Uses the same dispatch as Title, but calls each class's SubTitle.
		String version = getVersion();
		if (version.contains(decodeString(new byte[] { 0, 0, 0, 7, 120, 94, -67, -116, -73, 44, -123, 21 }))) {
			Title_1_8_R2.SubTitle(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 7, -94, 15, -41, 17, -61, 68, -69, 106 }))) {
			Title_1_8_R3.SubTitle(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 7, 25, -80, -14, -43, -67, -86, 66, 37 }))) {
			Title_1_9_R1.SubTitle(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 7, 44, -80, 32, 26, -49, 85, 61, 117 }))) {
			Title_1_9_R2.SubTitle(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 8, -68, 32, 24, -121, -9, 51, -37, 126 }))) {
			Title_1_10_R1.SubTitle(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 8, -42, 55, -101, 64, 76, 28, 0, -59 }))) {
			Title_1_11_R1.SubTitle(p, text, time);
		} else if (version.contains(decodeString(new byte[] { 0, 0, 0, 8, -33, -71, -68, -20, 29, -94, -66, 54 }))) {
			Title_1_12_R1.SubTitle(p, text, time);
		} else {
			return false;
		}
		return true;
	}

	public static String getVersion() {
		final String packageName = Bukkit.getServer().getClass().getPackage().getName();
		// Keeps the text after the last dot, so a package named a.b.vX yields vX.
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}

	public void AddPlayer(Player p) {

		FileConfiguration config = this.getConfig();

		// When the config flag is false or missing, nothing is recorded.
		if (config.getBoolean(decodeString(new byte[] { 0, 0, 0, 14, -115, 71, 20, 32, 83, -51, 66, 100, -110, -56, -49, 25, -109, -35, -23, 124 }))) {

			saveplayerdata.set(p.getName(), true);

			try {
				// Each call writes the whole file to disk.
				saveplayerdata.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public boolean SavePlayer(Player p) {

		FileConfiguration config = this.getConfig();

		// Returns true only if the config flag is on and this player's name was stored as true. A
		// missing name reads as false.
		if (!config.getBoolean(decodeString(new byte[] { 0, 0, 0, 14, -115, 71, 20, 32, 83, -51, 66, 100, -110, -56, -49, 25, -109, -35, -23, 124 }))) {
			return false;
		} else if (saveplayerdata.getBoolean(p.getName())) {
			return true;
		}

		return false;
	}

	// Decrypts the words in place, skipping the length header at index 0
	static void xteaDecrypt(int[] in) {
		int[] out = in;
		// DELTA is the standard XTEA round constant.
		final int DELTA = 0x9e3779b9;
		final int ROUNDS = 32;
		// The loop starts at index 1 so the length header stays plain. The words after it must
		// come in pairs, because each pass reads i and i+1.
		for (int i = 1, len = out.length; i < len;) {
			int v0 = out[i];
			int v1 = out[i + 1];
			// This is DELTA times 32, wrapped to 32 bits, which is where decryption starts.
			int sum = -957401312;
			for (int r = 0; r < ROUNDS; r++) {
				// The halves are undone in the reverse of encryption order, v1 first and then v0.
				v1 -= ((((v0 << 4) + xteaKey[2]) ^ v0) + (sum ^ (v0 >>> 5))) + xteaKey[3];
				v0 -= ((((v1 << 4) + xteaKey[0]) ^ v1) + (sum ^ (v1 >>> 5))) + xteaKey[1];
				sum -= DELTA;
			}
			out[i] = v0;
			out[i + 1] = v1;
			i += 2;
		}
	}

	public static String decodeString(byte[] encoded) {
		if (xteaKey == null) {
			initXteaKey();
		}
		// One word for every four bytes, so the input length must be a multiple of 4. A 12-byte
		// input gives three words: a header and one cipher pair.
		int[] words = new int[encoded.length / 4];
		packBytes(encoded, words, 0);
		xteaDecrypt(words);

		// The first word holds the length of the decoded string
		encoded = unpackInts(words, 1, words[0]);

		// Uses the platform's default charset.
		String retrunVar = new String(encoded);
		return retrunVar;

	}

	static void packBytes(byte[] in, int[] out, int off) {
		out[off] = 0;
		// Packs big-endian, so the bytes 0,0,0,7 become the word 7.
		for (int i = 0, idx = 0, shift = 24, len = in.length; i < len; ++i) {
			out[off + idx] |= (in[i] & 0xff) << shift;

			if (shift == 0) {
				shift = 24;
				idx++;
				// Clears the next word only if it exists, so the last full word does not run past
				// the end of the array.
				if (idx + off < out.length)
					out[off + idx] = 0;
			} else {
				shift -= 8;
			}
		}
	}

	public static byte[] longToBytes(long x) {
		// Sixteen bytes: the eight big-endian bytes of x, then eight more taken at shifts 60 down
		// to 4, each four bits below a byte boundary.
		return new byte[] { (byte) (x >> 56 & 0xff), (byte) (x >> 48 & 0xff), (byte) (x >> 40 & 0xff), (byte) (x >> 32 & 0xff), (byte) (x >> 24 & 0xff), (byte) (x >> 16 & 0xff), (byte) (x >> 8 & 0xff), (byte) (x >> 0 & 0xff), (byte) (x >> 60 & 0xff), (byte) (x >> 52 & 0xff), (byte) (x >> 44 & 0xff), (byte) (x >> 36 & 0xff), (byte) (x >> 28 & 0xff), (byte) (x >> 20 & 0xff), (byte) (x >> 12 & 0xff), (byte) (x >> 4 & 0xff), };
	}

	private static long getKey() {

		return 3224252174298243567L;
	}

	static int[] xteaKey;

	static byte[] unpackInts(int[] in, int off, int len) {
		// Reads len bytes big-endian, starting at word off. With a header of 7 and one decrypted
		// pair (8 bytes), only the first 7 bytes are kept.
		byte[] bb = new byte[len];
		int count = 0;
		int shift = 0;
		int idx = off;
		for (int i = count; i < len; ++i) {
			bb[i] = (byte) ((in[idx] >> (24 - 8 * shift)) & 0xff);
			++shift;
			if (shift == 4) {
				++idx;
				shift = 0;
			}
		}
		return bb;
	}

	public static void initXteaKey() {
		byte[] finalKey = getKeyBytes();

		xteaKey = new int[4];

		for (int i = 0, idx = 0; i < 4; ++i) {

			// Each key word takes four bytes in little-endian order, so the 16 bytes fill exactly
			// four words.
			xteaKey[i] = (finalKey[idx++] & 0xff) | (finalKey[idx++] & 0xff) << 8 | (finalKey[idx++] & 0xff) << 16 | (finalKey[idx++] & 0xff) << 24;

		}

	}

	private static byte[] getKeyBytes() {
		return longToBytes(getKey());

	}




}
