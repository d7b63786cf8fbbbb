// Stand-in for the Bukkit API (see README.md): only the members that CAB or the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class InventoryClickEvent extends PlayerEvent {
    public InventoryClickEvent(Player who) {
        super(who);
    }

    public HumanEntity getWhoClicked() {
        return getPlayer();
    }
}
