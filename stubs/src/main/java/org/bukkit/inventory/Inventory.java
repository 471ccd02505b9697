// Stand-in for the Bukkit API: a chest inventory with a title.
package org.bukkit.inventory;

import lombok.Data;

@Data
public class Inventory {

    private final String title;
    private final ItemStack[] contents;

    public Inventory(String title, int size) {
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }
}
