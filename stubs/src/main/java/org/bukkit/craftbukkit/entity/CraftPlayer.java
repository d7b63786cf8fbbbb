// Stand-in for CraftBukkit's player (see README.md): what reaches the player is printed and kept, while it is online.
package org.bukkit.craftbukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final EntityPlayer handle = new EntityPlayer(this);
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private Location location;

    public CraftPlayer(CraftServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The UUID that an offline-mode server gives the name. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The newest attachment that sets the permission decides; else a perm line gives it, and an operator has every one. */
    @Override
    public boolean hasPermission(String permission) {
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Boolean value = attachments.get(i).getPermissions().get(permission);
            if (value != null) {
                return value;
            }
        }
        return server.isGranted(name, permission) || server.isOp(name);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        // The plugin is ignored here, unlike Bukkit, which throws for a null or disabled plugin.
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        receive("effect + " + effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) {
            receive("effect - " + type);
        }
    }

    @Override
    public void kickPlayer(String message) {
        if (isOnline()) {
            receive("kicked: " + message);
            server.quit(this);
        }
    }

    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location to) {
        // Moves at once with no teleport event, unlike CraftBukkit, where a cancelled event stops
        // the move.
        location = to;
    }

    /** Prints and keeps what reaches the player; what is sent to a player who left is dropped. */
    public void receive(String line) {
        if (isOnline()) {
            received.add(line);
            System.out.println("[" + name + "] " + line);
        }
    }

    public List<String> getReceived() {
        return received;
    }
}
