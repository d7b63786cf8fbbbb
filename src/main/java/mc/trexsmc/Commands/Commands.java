/*
 * Handles one plugin command that, for a player who gives the right sub-argument and holds the
 * right permission, reloads the plugin's config and restarts the plugin, then replies with
 * configured messages. Every command label, sub-argument, permission, config key and fixed text is
 * kept as an encrypted byte array and turned into a String by decode at run time. decode builds a
 * shared 128-bit key once, packs the bytes into ints, deciphers them in place and unpacks the
 * plaintext bytes.
 */
package mc.trexsmc.Commands;

import mc.trexsmc.CAB;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Commands implements CommandExecutor {

	   /**
	    * Source of the config values used to build each reply.
	    */
	   public CAB plugin;

	   public Commands(CAB plugin) {
	      this.plugin = plugin;
	   }

	   public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
	      if(commandLabel.equalsIgnoreCase(decode(new byte[]{0, 0, 0, 3, 85, -99, 59, -10, 112, -28, 35, 14}))) {
	         if (sender instanceof Player) {
	            if (args.length >= 1) {
	               if(args[0].equalsIgnoreCase(decode(new byte[]{0, 0, 0, 6, -76, 43, -46, 52, 97, -60, 19, 95})))
	               {
	                  if(sender.hasPermission(decode(new byte[]{0, 0, 0, 10, 36, 18, 127, -12, -52, 118, 97, 16, 37, -63, 20, -97, -118, 72, 39, 2})))
	                  {
	                     // The plugin is looked up by a decoded name. Its config is reloaded
	                     // before saving so that edits on disk are kept rather than overwritten by
	                     // values in memory, and the disable and enable cycle then restarts it.
	                     Plugin fetchPlugin = Bukkit.getServer().getPluginManager().getPlugin(decode(new byte[]{0, 0, 0, 3, 85, -99, 59, -10, 112, -28, 35, 14}));
	                     fetchPlugin.reloadConfig();
	                     fetchPlugin.saveConfig();
	                     Bukkit.getServer().getPluginManager().disablePlugin(fetchPlugin);
	                     Bukkit.getServer().getPluginManager().enablePlugin(fetchPlugin);
	                     FileConfiguration config = this.plugin.getConfig();
	                     // Each reply joins a configured prefix, a decoded separator and a
	                     // configured message, then turns '&' colour codes into chat colours.
	                     sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(decode(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decode(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + this.plugin.getConfig().getString(decode(new byte[]{0, 0, 0, 24, -67, -54, -84, -101, -20, 61, 10, 88, 117, -65, 98, 85, -41, 81, 118, -101, 61, -79, 77, -9, -47, 59, 31, 95}))));
	                  }
	                  else
	                     sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString(decode(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decode(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + this.plugin.getConfig().getString(decode(new byte[]{0, 0, 0, 21, -67, -54, -84, -101, -20, 61, 10, 88, -93, 112, -9, -15, -109, -106, 28, 83, -96, -13, -3, 60, 95, -109, -8, 93}))));
	               }
	            }
	            else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString(decode(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decode(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + this.plugin.getConfig().getString(decode(new byte[]{0, 0, 0, 19, -67, -54, -84, -101, -20, 61, 10, 88, -83, 9, -100, 71, 44, -65, -85, -127, 29, -114, -9, -36, -71, 46, -16, 80}))));
                }
	         }
	      }
	      // This check runs whatever the command label is, so any non-player sender gets this
	      // reply and true.
	      if(!(sender instanceof Player))
          {
              sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString(decode(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decode(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + decode(new byte[]{0, 0, 0, 48, 109, 126, -37, 125, 57, 99, 122, 58, -75, -66, 23, -9, 91, -71, -91, 44, -29, 18, 22, -127, -13, -58, 48, -65, 31, -46, -4, 118, 24, -46, 124, -80, 3, -125, -45, 21, -19, -50, 50, -99, 108, 83, 101, -7, 15, -45, -37, -72})));
              return true;
          }

	      // Players always reach this line, even after their command was handled.
	      return false;
	   }

	   private static final int ROUNDS = 32;
	   /**
	    * Equals 32 times the delta, wrapped to 32 bits, so subtracting the delta once per round
	    * brings sum back to 0 after the last round.
	    */
	   private static final int INITIAL_SUM = -957401312;
	   private static final int NEG_DELTA = -1640531527;
	   /**
	    * Built once, on the first call to decode, and shared by every later call.
	    */
	   private static int[] key;

		// Decrypts, in place, the int pairs that follow the length header at index 0
		static void decipher(int[] v) {
		    // Index 0 is the plaintext length header, so pairs start at 1. The array length is
		    // expected to be odd.
		    for (int i = 1; i < v.length; i += 2) {
		        int y = v[i], z = v[i + 1], sum = INITIAL_SUM;
		        for (int n = ROUNDS; n > 0; n--) {
		            // The rounds run in reverse, undoing z before y with the same key words the
		            // matching encrypt step used.
		            z -= ((y << 4) + key[2] ^ y) + (sum ^ y >>> 5) + key[3];
		            y -= ((z << 4) + key[0] ^ z) + (sum ^ z >>> 5) + key[1];
		            sum -= NEG_DELTA;
		        }
		        v[i] = y;
		        v[i + 1] = z;
		    }
		}

		// Packs the bytes big-endian into ints, starting at iarr_offset
		static void toIntArray(byte[] barr, int[] iarr, int iarr_offset) {
		    int j = iarr_offset, k = 24;
		    iarr[j] = 0;
		    for (int i = 0; i < barr.length; i++) {
			iarr[j] |= (barr[i] & 0xff) << k;
			if (k == 0) {
			    k = 24;
			    // The bound check stops the int after the last full group from being cleared past
			    // the array's end.
			    if (++j < iarr.length)
				iarr[j]=0;
			}
			else k -= 8;
		    }
		}

		public static byte[] longToBytes(long l){
		    byte b[]=new byte[16];
		    
		    b[0]=(byte)((l>>56)&0xff);
		    b[1]=(byte)((l>>48)&0xff);
		    b[2]=(byte)((l>>40)&0xff);
		    b[3]=(byte)((l>>32)&0xff);
		    b[4]=(byte)((l>>24)&0xff);
		    b[5]=(byte)((l>>16)&0xff);
		    b[6]=(byte)((l>>8)&0xff);
		    b[7]=(byte)((l)&0xff);

		    // These shifts are offset by 4 bits, so each byte mixes two nibbles of the long. For
		    // example, b[8] holds only the top 4 bits.
		    b[8]=(byte)((l>>60)&0xff);
		    b[9]=(byte)((l>>52)&0xff);
		    b[10]=(byte)((l>>44)&0xff);
		    b[11]=(byte)((l>>36)&0xff);
		    b[12]=(byte)((l>>28)&0xff);
		    b[13]=(byte)((l>>20)&0xff);
		    b[14]=(byte)((l>>12)&0xff);
		    b[15]=(byte)((l>>4)&0xff);
		    
		    return b;

		}

		static byte[] toByteArray(int[] iarr, int iarr_offset, int length) {
		    byte[] barr=new byte[length];
		    
		    for (int i=0, j=iarr_offset, k=0; i < length; i++, k+=8) {
		    	// Every 32 bits it moves on to the next int and reads it from its high byte
		    	// downward.
		    	if(k==32) {
		    		k=0;
		    		j++;
		    	}
		    	barr[i]=(byte)((iarr[j]>>(24-k))&0xff);		    	
		    }
		    return barr;
		}

		public static void initKey() {
		    byte[] kbytes=keyBytes();
		    
		    
		    key=new int[4];		    
		    // Each key word is built little-endian from 4 bytes. The last byte is not masked, but
		    // shifting it left by 24 drops its sign bits.
		    for (int i=0, j=0; i < 4; i++)
			key[i]=((kbytes[j++] & 0xff)) | 
			    ((kbytes[j++] & 0xff) << 8) |
			    ((kbytes[j++] & 0xff) << 16) |
			    (kbytes[j++]      << 24);		    

		}

		private static long keyLong(){
			return 3224252174298243567L;
		}

		private static byte[] keyBytes(){
			return longToBytes(keyLong());

		}

		// The first int of the decrypted data holds the string's byte length
		public static String decode(byte[] i){
			if(key==null){
				initKey();
			}
			// A 12-byte input gives 3 ints: the header and one pair, so it holds at most 8 text
			// bytes.
			int[] iarr=new int[i.length/4];
			toIntArray(i,iarr,0);
			decipher(iarr);

			byte[] bytes=toByteArray(iarr,1,iarr[0]);

			// The bytes are read with the platform's default charset.
			return new String(bytes);
		}
}
