// Bukkit API stand-in: YAML through snakeyaml, with Locations tagged as in Bukkit.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.Location;
import org.yaml.snakeyaml.*;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            String text = file.exists() ? Files.readString(file.toPath()) : "";
            config.header = text.substring(0, text.length() - text.replaceFirst("^(#.*\\R)*", "").length());
            if (convert(new Yaml().load(text), false) instanceof Map map) {
                config.data = map;
            }
        } catch (IOException e) {
            // Bukkit logs a failed read and returns the empty configuration; this stub throws
            // instead.
            throw new UncheckedIOException(e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return data.isEmpty() ? "" : new Yaml(options).dump(convert(data, true));
    }

    /** Turns Locations into maps tagged "==", or back (!toYaml). */
    private static Object convert(Object value, boolean toYaml) {
        if (value instanceof Location location && toYaml) {
            Map<String, Object> map = location.serialize();
            map.put("==", "org.bukkit.Location");
            return map;
        }
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        // Any map with a "==" key is read as a Location here, whatever class it names, where
        // Bukkit looks up the named class.
        if (!toYaml && map.containsKey("==")) {
            return Location.deserialize((Map<String, Object>) map);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, child) -> result.put(String.valueOf(key), convert(child, toYaml)));
        return result;
    }
}
