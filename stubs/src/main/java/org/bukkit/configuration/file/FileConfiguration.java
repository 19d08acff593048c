// Bukkit API stand-in: settings as a tree of maps, with defaults by path.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration implements ConfigurationSection {
    Map<String, Object> data = new LinkedHashMap<>();
    String header = "";
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();
    public FileConfigurationOptions options() { return options; }
    /**
     * The deep flag is ignored, so only top-level keys come back, where Bukkit with deep true also
     * lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return data.keySet(); }

    public Object get(String path) {
        Object value = data;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value != null ? value : defaults.get(path);
    }

    public void set(String path, Object value) {
        Map<String, Object> map = data;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }
        map.put(keys[keys.length - 1], value);
        map.values().remove(null); // a null value removes the key
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    public ConfigurationSection getConfigurationSection(String path) {
        if (!(get(path) instanceof Map map)) {
            return null;
        }
        YamlConfiguration section = new YamlConfiguration();
        section.data = map;
        return section;
    }

    public void addDefault(String path, Object value) { defaults.put(path, value); }

    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            defaults.forEach((path, value) -> set(path, get(path)));
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), (options.copyHeader ? header : "") + saveToString());
    }

    public abstract String saveToString();
}
