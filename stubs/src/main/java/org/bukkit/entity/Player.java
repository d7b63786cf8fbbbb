// Stand-in for the Bukkit API (see README.md): only the members that CAB or the stand-in server call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends HumanEntity {
    UUID getUniqueId();

    PermissionAttachment addAttachment(Plugin plugin);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    void kickPlayer(String message);
}
