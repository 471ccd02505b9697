// Stand-in for the Bukkit API: a section of a configuration, over the maps that YAML gives.
package org.bukkit.configuration;

import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final String name;
    private final Map<?, ?> values;

    public ConfigurationSection(String name, Map<?, ?> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public Set<String> getKeys(boolean deep) {
        // Ignores deep and returns the map's live key set, unlike Bukkit, which copies the keys
        // and lists nested paths when deep is true.
        return (Set<String>) values.keySet();
    }

    /** A path is a chain of keys joined by dots, such as "blocks.daily". */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0)
            return values.get(path);
        ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
        return section == null ? null : section.get(path.substring(dot + 1));
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection(path.substring(path.lastIndexOf('.') + 1), (Map<?, ?>) value) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }
}
