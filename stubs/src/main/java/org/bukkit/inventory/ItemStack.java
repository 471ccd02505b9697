// Stand-in for the Bukkit 1.12 API: an item with its data value, display name and lore.
package org.bukkit.inventory;

import java.util.List;

import lombok.Data;
import org.bukkit.Material;

@Data
public class ItemStack {

    private final Material type;
    private final int amount;
    private final short durability;

    private String displayName;
    private List<String> lore;
}
