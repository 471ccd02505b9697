// Stand-in for the Bukkit API: a YAML file read into a configuration, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration(Map<?, ?> values) {
        super("", values == null ? new LinkedHashMap<>() : values);
    }

    public static YamlConfiguration loadConfiguration(java.io.File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return new YamlConfiguration(new Yaml().load(in));
        } catch (IOException e) {
            // Throws, unlike Bukkit, which gives an empty configuration when the file is
            // unreadable.
            throw new IllegalStateException("Cannot load " + file, e);
        }
    }
}
