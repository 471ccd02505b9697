// Stand-in for the Bukkit 1.12 API: only the materials that the plugin uses.
package org.bukkit;

public enum Material {
    INK_SACK
}
