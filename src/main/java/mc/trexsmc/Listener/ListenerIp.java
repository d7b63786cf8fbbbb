/*
 * Blocks players behind a chat-word check while a config flag is on, with every config key and
 * permission node except a few literals decrypted at run time by decryptString. On join, a player
 * who lacks the checked permission and for whom plugin.SavePlayer is false gets blindness and
 * nausea, a repeating reminder and a delayed kick. Until then, chat, moves, clicks, interactions,
 * block edits, drops and commands are cancelled. Typing a listed word in chat grants that
 * permission through an attachment and cancels the reminder. onQuit sets the permission back to
 * false.
 */
package mc.trexsmc.Listener;

import java.util.HashMap;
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

/**
 * Registered as a Bukkit listener; the TEA helpers below hold the shared static key that
 * decryptString builds on first use.
 */
public class ListenerIp implements Listener
{
    
    public CAB plugin;
    /**
     * Holds the latest attachment per player UUID from onChat or onQuit; a later put replaces the
     * stored reference.
     */
    HashMap<UUID, PermissionAttachment> permissionAttachments = new HashMap<UUID, PermissionAttachment>();
    /**
     * Maps each player to the task id of their repeating reminder so onChat and onQuit can cancel
     * it.
     */
    HashMap<Player, Integer> reminders = new HashMap<Player, Integer>();
    
    public ListenerIp(CAB plugin)
    {
        this.plugin = plugin;
    }
    
    
    @EventHandler
    public void onChat(PlayerChatEvent event)
    {
        FileConfiguration config = plugin.getConfig();
        // Each handler first reads this same decrypted boolean key and does nothing when it is
        // false.
        if(config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 })))
        {
            Player player = event.getPlayer();
            // Players with the decrypted permission, or for whom SavePlayer returns true, chat
            // freely.
            if(player.hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 })) || plugin.SavePlayer(event.getPlayer())) return;
            // String.split takes a regular expression, so the decrypted separator is read as a
            // pattern.
            String[] words = event.getMessage().split(ListenerIp.decryptString(new byte[] { 0, 0, 0, 1, 12, -108, 64, -72, -19, -33, 29, 109 }));
            for (int i = 0; i < words.length; i++)
            {
                // The first word found in the configured list wins. For "a b" where only "b" is
                // listed, i=0 fails but is not last, so nothing is sent, and i=1 succeeds.
                if (plugin.getConfig().getStringList(ListenerIp.decryptString(new byte[] { 0, 0, 0, 9, 57, -88, 90, -61, 105, -120, -19, -4, -54, 45, -101, 48, 77, 26,-9, -65 })).contains(words[i]))
                {
                	String titleText = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, 72, -27, -4, -65, -53, -51, 109, 10 })));
                    CAB.Title(player, titleText, this.plugin.getConfig().getInt(ListenerIp.decryptString(new byte[] { 0, 0, 0, 26, -88, -39, -34, 57, 73, -106, -122, -17, -56, 68, -6, 112, 59, -15, -44, -37, -13, -87, -125, 22, 32, -118, 47, 100, -117, -110, -94, 56, -119, -122, 96, 14 })));
                    String subTitleText = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(ListenerIp.decryptString(new byte[] { 0, 0, 0, 8, 34, -115, 123, 126, 18, 91, 127, -96 })));
                    CAB.SubTitle(player, subTitleText, this.plugin.getConfig().getInt(ListenerIp.decryptString(new byte[] { 0, 0, 0, 26, -88, -39, -34, 57, 73, -106, -122, -17, -56, 68, -6, 112, 59, -15, -44, -37, -13, -87, -125, 22, 32, -118, 47, 100, -117, -110, -94, 56, -119, -122, 96, 14 })));
                    // Grants the same node that every handler checks, so this player's later
                    // events return early; the chat message itself is not cancelled.
                    PermissionAttachment attachment = event.getPlayer().addAttachment(plugin);
                    permissionAttachments.put(event.getPlayer().getUniqueId(), attachment);
                    attachment.setPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }), true);
                    player.removePotionEffect(PotionEffectType.BLINDNESS);
                    player.removePotionEffect(PotionEffectType.CONFUSION);
                    plugin.AddPlayer(event.getPlayer());
                    // remove returns the stored task id, which is then cancelled, so the entry
                    // goes in one step.
                    if (reminders.containsKey(player)) Bukkit.getScheduler().cancelTask(reminders.remove(player));
                    return;
                }
                else if (i == words.length - 1)
                {
                    // Reached only when the last word also fails; earlier non-matching words just
                    // continue the loop.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(ListenerIp.decryptString(new byte[] { 0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94 })) + ListenerIp.decryptString(new byte[] { 0, 0, 0, 2, 13, 47, -15, 51, 86, 64, -122, 2 }) + plugin.getConfig().getString(ListenerIp.decryptString(new byte[] { 0, 0, 0, 19, -67, -54, -84, -101, -20, 61, 10, 88, 113, 87, -119, 93, -21, -15, -84, 60, 117, -117, 12, 15, -49, 125, -31, 75 }))));
                    event.setCancelled(true);
                }
            }
        }
    }
  
  
    @EventHandler
public void onJoin(final PlayerJoinEvent event) {
        FileConfiguration config = this.plugin.getConfig();
        if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 })))
        {
            if (!event.getPlayer().hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) {
                if (!this.plugin.SavePlayer(event.getPlayer())) {
                    // Integer.MAX_VALUE ticks keeps both effects on until onChat removes them; the
                    // amplifier is 5.
                    event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 5));
                    event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, Integer.MAX_VALUE, 5));
                }
                // The reminder is scheduled for every player without the permission, even when
                // SavePlayer is true; it starts at tick 0 and repeats every 60 ticks.
                reminders.put(event.getPlayer(), Bukkit.getScheduler().scheduleSyncRepeatingTask(this.plugin, new Runnable(){
            
                @Override
                public void run() {
                    // Each run rechecks, so the reminder goes quiet once the player qualifies,
                    // though it stays scheduled until onChat or onQuit cancels it.
                    if (!event.getPlayer().hasPermission("CAB.use")) {
                        if (!CAB.instance.SavePlayer(event.getPlayer())) {
                        event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', CAB.instance.getConfig().getString("Prefix") + "&f " + CAB.instance.getConfig().getString("Message.SendIp")));
                    }
                }
            }
        }, 0L, 60L));
                // A one-shot kick after a configured number of ticks. It is not stored in
                // reminders and rechecks the player when it runs.
                Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable(){
    
                @Override
                public void run() {
                    if (!event.getPlayer().hasPermission("CAB.use")) {
                        if (!CAB.instance.SavePlayer(event.getPlayer())) {
                    event.getPlayer().kickPlayer(ChatColor.translateAlternateColorCodes('&', CAB.instance.getConfig().getString("Message.NotCaptChaKick")));
                }
            }
                }
            }, this.plugin.getConfig().getInt(ListenerIp.decryptString(new byte[] { 0, 0, 0, 8, 114, -49, 8, 50, -112, 52, 1, -11 })));
            }
        }
    }
    
    
    @EventHandler
public void onQuit(PlayerQuitEvent event) {
    FileConfiguration config = this.plugin.getConfig();
    if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 }))) {
        // A fresh attachment sets the node to false, so the player must pass the word check again
        // after rejoining.
        PermissionAttachment attachment = event.getPlayer().addAttachment(this.plugin);
        this.permissionAttachments.put(event.getPlayer().getUniqueId(), attachment);
        attachment.setPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }), false);
        if (reminders.containsKey(event.getPlayer())) Bukkit.getScheduler().cancelTask(reminders.remove(event.getPlayer()));
    }
    
}

@EventHandler
public void onMove(PlayerMoveEvent event) {
    FileConfiguration config = this.plugin.getConfig();
    if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 })))
    {
        Player player = event.getPlayer();
        if (player.hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) return;
        if (!this.plugin.SavePlayer(event.getPlayer())) {
            // Keeps X and Z from the origin but takes Y, yaw and pitch from the target, so only
            // horizontal movement is undone.
            event.setTo(new Location(event.getFrom().getWorld(), event.getFrom().getX(), event.getTo().getY(), event.getFrom().getZ(), event.getTo().getYaw(), event.getTo().getPitch()));
            event.setCancelled(true);
        } else {
            // Clears any cancellation set by listeners that ran earlier, so SavePlayer players can
            // move.
            event.setCancelled(false);
        }
    }
}
@EventHandler
public void onInventoryClick(InventoryClickEvent event) {
    // The cast requires the clicker to be a Player.
    Player player = (Player)event.getWhoClicked();
    FileConfiguration config = this.plugin.getConfig();
    if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 }))) {
        if (player.hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) return;
        if (!this.plugin.SavePlayer(player)) {
            event.setCancelled(true);
        }
    }
}
@EventHandler
public void onInteract(PlayerInteractEvent event) {
    Player player = event.getPlayer();
    FileConfiguration config = this.plugin.getConfig();
    if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 }))) {
        if (player.hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) return;
        if (!this.plugin.SavePlayer(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}

@EventHandler
public void onBlockBreak(BlockBreakEvent event) {
    Player player = event.getPlayer();
    FileConfiguration config = this.plugin.getConfig();
    if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 }))) {
        if (player.hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) return;
        if (!this.plugin.SavePlayer(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
@EventHandler
public void onBlockPlace(BlockPlaceEvent event) {
    Player player = event.getPlayer();
    FileConfiguration config = this.plugin.getConfig();
    if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 }))) {
        if (player.hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) return;
        if (!this.plugin.SavePlayer(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
@EventHandler
public void onDropItem(PlayerDropItemEvent event) {
    Player player = event.getPlayer();
    FileConfiguration config = this.plugin.getConfig();
    if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 }))) {
        if (player.hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) return;
        if (!this.plugin.SavePlayer(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
@EventHandler
public void onCommand(PlayerCommandPreprocessEvent event) {
    FileConfiguration config = this.plugin.getConfig();
    if (config.getBoolean(ListenerIp.decryptString(new byte[] { 0, 0, 0, 5, -125, -87, -52, 46, -7, 5, 86, -21 })))
    {
        Player player = event.getPlayer();
        if (player.hasPermission(ListenerIp.decryptString(new byte[] { 0, 0, 0, 7, 32, -101, 3, -113, -111, -10, -89, -47 }))) return;
        if (!this.plugin.SavePlayer(event.getPlayer())) {
            // Uses the same prefix and separator as the chat prompt, with a different message key.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString(ListenerIp.decryptString(new byte[] { 0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94 })) + ListenerIp.decryptString(new byte[] { 0, 0, 0, 2, 13, 47, -15, 51, 86, 64, -122, 2 }) + this.plugin.getConfig().getString(ListenerIp.decryptString(new byte[] { 0, 0, 0, 21, -67, -54, -84, -101, -20, 61, 10, 88, 121, -108, 17, -1, 74, 1, -17, -79, -62, -93, -64, -105, -121, 15, -125, -5 }))));
            event.setCancelled(true);
        }
    }
}

// TEA decryption of the int pairs that follow the length word at index 0.
static void decryptBlocks(int[] buf) {

    // Index 0 is the plain byte count, so decryption starts at 1.
    int i = 1;
    
    // Each step consumes two ints, so buf.length must be odd; a 3-int buffer decrypts one pair.
    while (i < buf.length) {
      // The start sum equals DELTA_ROUNDS * DELTA wrapped to 32 bits, the value of decryptSum.
      // Stepping down by DELTA reaches 0 after 32 rounds, replaying encryption in reverse.
      int n = DELTA_ROUNDS, v0 = buf[i], v1 = buf[i + 1], sum = 0xc6ef3720;
      while (n-- > 0) {
        // v1 is undone before v0, using key[2] and key[3], because encryption updates v0 first and
        // v1 second.
        v1 -= (((v0 << 4) + key[2]) ^ v0) + (sum ^ (v0 >>> 5)) + key[3];
        v0 -= (((v1 << 4) + key[0]) ^ v1) + (sum ^ (v1 >>> 5)) + key[1];
        sum -= DELTA;
      }
      buf[i++] = v0; buf[i++] = v1;
    }
  }

  public static String decryptString(byte[] buf) {

    // The key is static and built on the first call; every later call reuses it.
    if (key == null) initKey();
    
    // A 12-byte input gives 3 ints: the length word plus one pair. The length must be a multiple
    // of four, or packBytes writes past the int array.
    int[] buf2 = new int[buf.length / 4];
    packBytes(buf, buf2, 0);

    decryptBlocks(buf2);

    // Reads buf2[0] bytes from the decrypted words, dropping padding after them.
    byte[] data = unpackBytes(buf2,1,buf2[0]);

    // Converts with the platform default charset.
    return new String(data);
  }

private static final int DELTA_ROUNDS = 32;
  private static final int DELTA = 0x9e3779b9;
  /**
   * Equals the literal start sum in decryptBlocks after 32-bit overflow.
   */
  private static final int decryptSum = DELTA_ROUNDS * DELTA;

  private static int[] key;

  /**
   * The fixed seed from which keyBytes derives all 16 key bytes.
   */
  private static long keySeed(){ return 3224252174298243567L;}

  public static byte[] longToBytes(long x) {
    // The first eight bytes are x big-endian; the next eight sit four bits lower. For x =
    // 0x123456789ABCDEF0, x >> 60 gives 0x01 and x >> 52 gives 0x23.
    return new byte[] {
      (byte)(0xff & (x >> 56)), (byte)(0xff & (x >> 48)),
      (byte)(0xff & (x >> 40)), (byte)(0xff & (x >> 32)),
      (byte)(0xff & (x >> 24)), (byte)(0xff & (x >> 16)),
      (byte)(0xff & (x >> 8)), (byte)(0xff & x),
      (byte)(0xff & (x >> 60)), (byte)(0xff & (x >> 52)),
      (byte)(0xff & (x >> 44)), (byte)(0xff & (x >> 36)),
      (byte)(0xff & (x >> 28)), (byte)(0xff & (x >> 20)),
      (byte)(0xff & (x >> 12)), (byte)(0xff & (x >> 4))
    };
  }

  static byte[] unpackBytes(int is[], int startingInt, int len) {
    byte bs[] = new byte[len];
    int roundCnt = 0;
    for (int n = 0; n < len; n++) {

      // Subtraction binds before the shift and the shift before the mask, so this takes byte
      // roundCnt of the int big-endian. For 0x0A0B0C0D with len 3 it gives 0x0A, 0x0B, 0x0C.
      bs[n] = (byte)(is[startingInt] >> 24 - 8 * roundCnt++ & 0xff);

      if (roundCnt == 4) {
        startingInt++;
        roundCnt = 0;
      }
    }
    
    return bs;
  }

  public static void initKey() {
    byte[] buf = keyBytes();
    key = new int[4];
    int j = 0;
    int i = 0;
    while (i < 4) {
      // Builds each key int little-endian from four bytes, the reverse of the byte order packBytes
      // uses.
      key[i++] = (buf[j] & 0xff) | (buf[j + 1] & 0xff) << 8
              | (buf[j + 2] & 0xff) << 16 | (buf[j + 3] & 0xff) << 24;
      j += 4;
    }
  }

  private static byte[] keyBytes(){return longToBytes(keySeed());}

static void packBytes(byte bytes[], int ints[], int offset){
    int shift = 24;
    ints[offset] = 0;
    for (int index = 0; index < bytes.length; index++){
      // Fills each int from its high byte down. Bytes 0x01,0x02,0x03,0x04 make 0x01020304, then
      // the next int starts.
      ints[offset] |= (bytes[index] & 0xff) << shift;
      if(shift==0){
    	  offset++;
          shift=24;
          // Skips zeroing past the end once the last full int is filled.
          if(offset<ints.length)
           ints[offset] = 0;
      }else{
    	  shift-=8;
      }

    }
  }

}
