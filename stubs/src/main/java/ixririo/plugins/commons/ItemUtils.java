// Stand-in for the maker's commons library: item building.
package ixririo.plugins.commons;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class ItemUtils {

    private ItemUtils() {}

    public static ItemStack getItem(Material material, int data, String name, String... lore) {
        ItemStack item = new ItemStack(material, 1, (short) data);
        item.setDisplayName(name);
        item.setLore(Arrays.asList(lore));
        return item;
    }
}
