/*
 * Gates unverified players behind a chat captcha whenever a config flag is on. A player who lacks
 * the bypass permission and is not yet recorded by the plugin gets a random code, blindness and
 * nausea on join, a repeating reminder and a delayed kick, and their chat, movement, inventory,
 * interaction, block, drop and command events are blocked. A correct answer grants the permission
 * through an attachment, clears the effects, records the player and cancels the reminder. The
 * shared maps tie each player to their code and to their reminder task id. Config keys and
 * permission names come from decryptString, which unpacks a length-prefixed byte array and runs a
 * TEA-style decryption with a key built lazily from a fixed long.
 */
package mc.trexsmc.Listener;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import mc.trexsmc.CAB;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ListenerCode implements Listener {

	/**
	 * Main plugin instance passed in at construction; every handler reads config from it and asks
	 * it whether a player is already recorded.
	 */
	public CAB plugin;

	//HashMap player code tương ứng
	HashMap<Player, String> playerCodes = new HashMap<>();

	//HashMap player task nhắc captcha tương ứng
	HashMap<Player, Integer> reminders = new HashMap<>();

	// HashMap để lưu giữ PermissionAttachment cho người chơi
	HashMap<UUID, PermissionAttachment> permissionAttachments = new HashMap<>();
	
	public ListenerCode(CAB instance) {
		plugin = instance;
	}

	//Event chat
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onChat(PlayerChatEvent e) {

		//lấy file config.yml trong plugin
		FileConfiguration config = plugin.getConfig();

		// Every handler begins with this same config flag; when it is false the listener does
		// nothing for that event.
		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			//Nếu player có perm return 
			if (e.getPlayer().hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {

				// Players holding the bypass permission skip the captcha, including those granted
				// it by the attachment below earlier in the session.
				return;
			}

			//Nếu mà chưa có save trong file thì.
			if(!plugin.SavePlayer(e.getPlayer())) {

				//Tiến hành kiểm tra tin nhắn của người chơi
				Player p = e.getPlayer();

				//So sánh nếu Message.equalsIgnoreCase(code trong map)
				if(e.getMessage().equalsIgnoreCase(playerCodes.get(e.getPlayer()))) {

					//Set title
					CAB.Title(p, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(ListenerCode.decryptString(new byte[] { 0, 0, 0, 5, 72, -27, -4, -65, -53, -51, 109, 10 }))), plugin.getConfig().getInt(ListenerCode.decryptString(new byte[] { 0, 0, 0, 26, -88, -39, -34, 57, 73, -106, -122, -17, -56, 68, -6, 112, 59, -15, -44, -37, -13, -87, -125, 22, 32, -118, 47, 100, -117, -110, -94, 56, -119, -122, 96, 14 })));
					CAB.SubTitle(p, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(ListenerCode.decryptString(new byte[] { 0, 0, 0, 8, 34, -115, 123, 126, 18, 91, 127, -96 }))), plugin.getConfig().getInt(ListenerCode.decryptString(new byte[] { 0, 0, 0, 26, -88, -39, -34, 57, 73, -106, -122, -17, -56, 68, -6, 112, 59, -15, -44, -37, -13, -87, -125, 22, 32, -118, 47, 100, -117, -110, -94, 56, -119, -122, 96, 14 })));

					//Gán permission cho người chơi
					PermissionAttachment attachment = e.getPlayer().addAttachment(plugin);
					// Stored by UUID, so a later attachment for the same player replaces this
					// entry in the map.
					permissionAttachments.put(e.getPlayer().getUniqueId(), attachment);
					attachment.setPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }), true);

					// Removes the effects added at join, which were given Integer.MAX_VALUE
					// duration and would otherwise last for the whole session.
					p.removePotionEffect(PotionEffectType.BLINDNESS);
					p.removePotionEffect(PotionEffectType.CONFUSION);

					//Lưu player vào Save
					plugin.AddPlayer(e.getPlayer());

					//Dừng task nhắc captcha
					if (reminders.containsKey(p)) Bukkit.getScheduler().cancelTask(reminders.remove(p));
				} else {

					//Gửi tin nhắn và set cancel 
					e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(ListenerCode.decryptString(new byte[] { 0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94 })) + ListenerCode.decryptString(new byte[] { 0, 0, 0, 2, 13, 47, -15, 51, 86, 64, -122, 2 }) + config.getString(ListenerCode.decryptString(new byte[] { 0, 0, 0, 21, -67, -54, -84, -101, -20, 61, 10, 88, 113, 87, -119, 93, -21, -15, -84, 60, 99, 123, -14, 17, -46, 34, -105, -80 }))));
					// Wrong answers are cancelled so they do not reach other players. A message
					// from a player with no stored code also lands here, because
					// equalsIgnoreCase(null) returns false.
					e.setCancelled(true);

				}
			}

		}
	}

	//Event join
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {

		//lấy file config.yml trong plugin
		FileConfiguration config = plugin.getConfig();

		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			//Nếu người chơi có giữ permission thì return
			if(event.getPlayer().hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {
				return;
			}

			// Only unrecorded players get a new code and effects. The reminder and kick tasks
			// below are scheduled for every non-bypass player, and their bodies repeat the checks
			// each time they run.
			if(!plugin.SavePlayer(event.getPlayer())) {

				//Generate code captcha
				playerCodes.put(event.getPlayer(), generateCode());

				//Làm chóng mặt
				event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE,5));
				// Both effects use amplifier 5.
				event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, Integer.MAX_VALUE,5));
			}

			//Gửi tin nhắn captcha mỗi 3s
			reminders.put(event.getPlayer(), Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

				// Runs every 60 ticks (3 seconds at 20 ticks per second), starting at once. Its
				// task id is kept in reminders so onChat and onQuit can cancel it.
				public void run() {

					// Checks the literal "CAB.use" and goes through CAB.instance rather than the
					// listener's own fields.
					if(!event.getPlayer().hasPermission("CAB.use")) {

						// Recorded players get no message, though the task keeps running until it
						// is cancelled.
						if(!CAB.instance.SavePlayer(event.getPlayer())) {
							//Send msg
							event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', CAB.instance.getConfig().getString("Prefix") + "&f " + CAB.instance.getConfig().getString("Message.SendCode").replace("%code", playerCodes.get(event.getPlayer()))));

						}
					}
				}
			},0,60));

			//Kick người chơi sau thời gian chờ trong config
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {

				// Fires once after the delay read from config, in ticks; for example, 600 ticks is
				// 30 seconds. Players who by then have the permission or are recorded are left
				// alone.
				public void run() {

					if(!event.getPlayer().hasPermission("CAB.use")) {

						if(!CAB.instance.SavePlayer(event.getPlayer())) {

							//Kick player
							event.getPlayer().kickPlayer(ChatColor.translateAlternateColorCodes('&', CAB.instance.getConfig().getString("Message.NotCaptChaKick")));

						}
					}
				}
			},config.getInt(ListenerCode.decryptString(new byte[] { 0, 0, 0, 8, 114, -49, 8, 50, -112, 52, 1, -11 })));

		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {

		FileConfiguration config = plugin.getConfig();

		// On quit, a fresh attachment setting the permission to false is created and replaces the
		// UUID's entry. The reminder is cancelled and the code dropped so neither map keeps the
		// departed Player object.
		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {
			// Gỡ permission của người chơi
			PermissionAttachment attachment = event.getPlayer().addAttachment(plugin);
			permissionAttachments.put(event.getPlayer().getUniqueId(), attachment);
			attachment.setPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }), false);

			// Dừng task nhắc captcha và xoá code của người chơi
			if (reminders.containsKey(event.getPlayer())) Bukkit.getScheduler().cancelTask(reminders.remove(event.getPlayer()));
			playerCodes.remove(event.getPlayer());
		}
	}

	@EventHandler
	public void onMove(PlayerMoveEvent event) {

		FileConfiguration config = plugin.getConfig();

		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			Player player = event.getPlayer();
			if (!player.hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {

				// For unrecorded players, the destination is rebuilt from the old X and Z with the
				// new Y, yaw and pitch, and the event is then cancelled as well.
				if(!plugin.SavePlayer(event.getPlayer())) {
					// Dừng sự kiện di chuyển của người chơi không có quyền
					// Giữ nguyên X, Z trước đó, chỉ cho đổi Y và hướng nhìn
					event.setTo(new Location(event.getFrom().getWorld(),event.getFrom().getX(), event.getTo().getY(), event.getFrom().getZ(), event.getTo().getYaw(), event.getTo().getPitch()));

					event.setCancelled(true);

				} else {

					// Recorded players have cancellation cleared, which also undoes a cancel set
					// by any handler that ran earlier for this event.
					event.setCancelled(false);

				}
			}
		}
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {

		// getWhoClicked returns a HumanEntity; the cast assumes it is a player.
		Player player = (Player) e.getWhoClicked();

		FileConfiguration config = plugin.getConfig();

		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			if (!player.hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {

				if(!plugin.SavePlayer(player)) {
					// Same three-step gate as the other blocking handlers: feature flag, bypass
					// permission, then the saved-player check. Only unrecorded players are
					// blocked.
					e.setCancelled(true);
				}
			}
		}
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent event) {

		Player player = event.getPlayer();

		FileConfiguration config = plugin.getConfig();

		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			if (!player.hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {

				if(!plugin.SavePlayer(event.getPlayer())) {
					// Blocks every kind of interaction, with air and with blocks alike, for
					// unrecorded players.
					event.setCancelled(true);
				}
			}
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {

		Player player = event.getPlayer();

		FileConfiguration config = plugin.getConfig();

		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			if (!player.hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {

				if(!plugin.SavePlayer(event.getPlayer())) {
					// Unrecorded players cannot break blocks.
					event.setCancelled(true);
				}
			}
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {

		Player player = event.getPlayer();

		FileConfiguration config = plugin.getConfig();

		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			if (!player.hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {

				if(!plugin.SavePlayer(event.getPlayer())) {
					// Unrecorded players cannot place blocks.
					event.setCancelled(true);
				}
			}
		}
	}

	@EventHandler
	public void onDropItem(PlayerDropItemEvent event) {

		Player player = event.getPlayer();

		FileConfiguration config = plugin.getConfig();

		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			if (!player.hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {

				if(!plugin.SavePlayer(event.getPlayer())) {
					// Cancelling keeps the item in the player's inventory.
					event.setCancelled(true);
				}
			}
		}
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {

		FileConfiguration config = plugin.getConfig();

		if(config.getBoolean(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, -94, -111, 123, 55, -105, -71, 68, 74 }))) {

			Player player = event.getPlayer();

			if (!player.hasPermission(ListenerCode.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {

				if(!plugin.SavePlayer(event.getPlayer())) {
					//Không cho phép người chơi gõ lệnh bất kỳ lệnh nào
					event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(ListenerCode.decryptString(new byte[] { 0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94 })) + ListenerCode.decryptString(new byte[] { 0, 0, 0, 2, 13, 47, -15, 51, 86, 64, -122, 2 }) + plugin.getConfig().getString(ListenerCode.decryptString(new byte[] { 0, 0, 0, 21, -67, -54, -84, -101, -20, 61, 10, 88, 121, -108, 17, -1, 74, 1, -17, -79, -62, -93, -64, -105, -121, 15, -125, -5 }))));

					// Cancelling stops any command from running. The message reuses the prefix and
					// separator arrays from onChat's wrong-answer message but ends with a
					// different config entry.
					event.setCancelled(true);

				}
			}
		}

	}

	//Tạo mã captcha ngẫu nhiên từ các ký tự trong config
	protected String generateCode() {

		FileConfiguration config = plugin.getConfig();

		String characters = config.getString(ListenerCode.decryptString(new byte[] { 0, 0, 0, 10, -64, 24, 28, -61, 52, 34, -43, 36, 26, -4, -115, 1, 31, 114, 5, -22 }));

		int codeLength = config.getInt(ListenerCode.decryptString(new byte[] { 0, 0, 0, 10, 64, 99, -11, 70, -34, -15, 89, 84, 26, -4, -115, 1, 31, 114, 5, -22 }));
		StringBuilder sb = new StringBuilder();
		Random rand = new Random();

		// Appends one character per pass until codeLength is reached; a zero or negative length
		// returns an empty string.
		while (sb.length() < codeLength) {
			// nextFloat is in [0,1), so index stays below characters.length(); e.g. 36 characters
			// and 0.99 give 35.64, truncated to 35. An empty character set makes charAt throw.
			int index = (int) (rand.nextFloat() * characters.length());
			sb.append(characters.charAt(index));
		}
		return sb.toString();
	}

	/**
	 * Equals delta times rounds cut to 32 bits: 0x9E3779B9 × 32 = 0x13C6EF3720, whose low 32 bits
	 * are 0xC6EF3720. Decryption therefore starts where 32 encryption rounds end.
	 */
	private static final int sumInit = 0xC6EF3720;
	private static final int rounds = 32;
	private static final int delta = 0x9E3779B9;

	/**
	 * Filled by initKey on the first decryptString call and shared by all instances, since it is
	 * static.
	 */
	private static int[] key;

	// Giải mã các khối sau phần tử độ dài
	static void decipher(int[] v) {
		int y, z, sum;
		// Index 0 holds the byte length and is skipped. Blocks are pairs from index 1, so v must
		// have odd length, e.g. 3 ints for one block.
		for (int n = 1; n < v.length; n += 2) {
			int r = rounds;
			z = v[n];
			y = v[n + 1];
			sum = sumInit;
			while (r-- > 0) {
				// Each pass undoes one TEA round in reverse order: y is updated with key[2] and
				// key[3], z with key[0] and key[1], and sum steps back by delta, reaching zero
				// after 32 rounds.
				y -= ((((z << 4) + key[2]) ^ z) + (sum ^ (z >>> 5))) + key[3];
				z -= ((((y << 4) + key[0]) ^ y) + (sum ^ (y >>> 5))) + key[1];
				sum -= delta;
			}
			v[n] = z;
			v[n + 1] = y;
		}
	}

	static byte[] intsToBytes(int[] src, int offset, int n) {
		byte[] result = new byte[n];
		// Reads bytes big-endian and moves to the next int after every four; e.g. n = 7 from
		// offset 1 takes four bytes from src[1] and three from src[2].
		for (int i = 0, j = 0; i < n; i++, j++) {
			if (j >= 4) {
				offset++;
				j = 0;
			}
			result[i] = (byte) ((src[offset] >> (24 - j * 8)) & 0xff);
		}
		return result;
	}

	static void packBytesInto(byte[] src, int[] v, int offset) {
		v[offset] = 0;
		// Packs bytes big-endian, four per int. Setting j to 32 becomes 24 after the loop's
		// decrement, and the bounds check keeps the final increment from writing past v when the
		// length is a multiple of 4.
		for (int i = 0, j = 24; i < src.length; i++, j -= 8) {
			v[offset] |= (src[i] & 0xff) << j;
			if (j == 0) {
				j = 32;
				if (++offset < v.length) v[offset] = 0;
			}
		}
	}

	private static long keyLong() {
		return 3224252174298243567L;
	}

	public static byte[] longToBytes(long x) {
		// The first eight bytes are x big-endian. The last eight use shifts from 60 down to 4,
		// sliding by four bits, so one long fills a 16-byte, 128-bit key.
		byte[] buffer = new byte[16];

		buffer[0] = (byte) ((x >> 56) & 0xFF);
		buffer[1] = (byte) ((x >> 48) & 0xFF);
		buffer[2] = (byte) ((x >> 40) & 0xFF);
		buffer[3] = (byte) ((x >> 32) & 0xFF);
		buffer[4] = (byte) ((x >> 24) & 0xFF);
		buffer[5] = (byte) ((x >> 16) & 0xFF);
		buffer[6] = (byte) ((x >> 8) & 0xFF);
		buffer[7] = (byte) (x & 0xFF);
		buffer[8] = (byte) ((x >> 60) & 0xFF);
		buffer[9] = (byte) ((x >> 52) & 0xFF);
		buffer[10] = (byte) ((x >> 44) & 0xFF);
		buffer[11] = (byte) ((x >> 36) & 0xFF);
		buffer[12] = (byte) ((x >> 28) & 0xFF);
		buffer[13] = (byte) ((x >> 20) & 0xFF);
		buffer[14] = (byte) ((x >> 12) & 0xFF);
		buffer[15] = (byte) ((x >> 4) & 0xFF);

		return buffer;
	}

	private static byte[] keyBytes() {
		return longToBytes(keyLong());
	}

	public static void initKey() {
		byte[] keyBytes = keyBytes();
		key = new int[4];
		// Each key int is built little-endian from four consecutive bytes, unlike the big-endian
		// packing of the data.
		for (int n = 0, offset = 0; offset < key.length; offset++) {
			key[offset] |= keyBytes[n++] & 0xff;
			key[offset] |= (keyBytes[n++] & 0xff) << 8;
			key[offset] |= (keyBytes[n++] & 0xff) << 16;
			key[offset] |= (keyBytes[n++] & 0xff) << 24;
		}
	}

	public static String decryptString(byte[] src) {
		if (key == null) initKey();
		// src should be a multiple of 4 bytes: the first four give the output length and the rest
		// are 8-byte blocks; e.g. 12 bytes make 3 ints, one block and at most 8 output bytes.
		int[] tmp = new int[src.length / 4];
		packBytesInto(src, tmp, 0);
		decipher(tmp);
		byte[] result = intsToBytes(tmp, 1, tmp[0]);
		// new String decodes with the platform default charset.
		return new String(result);
	}

}
