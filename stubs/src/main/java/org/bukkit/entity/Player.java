// Stand-in for the Bukkit API: an online player of the stand-in server, printing what it is sent.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import lombok.Data;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

@Data
public class Player implements CommandSender {

    private final UUID uniqueId;
    private final String name;
    private final Set<String> permissions;

    private boolean online = true;
    private Inventory openInventory;

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public void giveExp(int amount) {
        System.out.println("[" + name + "] +" + amount + " exp");
    }

    public void closeInventory() {
        openInventory = null;
    }
}
