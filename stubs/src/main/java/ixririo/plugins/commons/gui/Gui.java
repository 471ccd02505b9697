// Stand-in for the maker's commons library: a chest menu opened for a player.
package ixririo.plugins.commons.gui;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Gui {

    private final Inventory inventory;

    public Gui(Player player, String title, int rows) {
        inventory = new Inventory(title, rows * 9);
        player.setOpenInventory(inventory);
    }

    public void add(ItemStack item, int slot) {
        inventory.setItem(slot, item);
    }

    public static int toSlot(int x, int y) {
        return y * 9 + x;
    }
}
