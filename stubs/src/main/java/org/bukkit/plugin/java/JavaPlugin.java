// Bukkit API stand-in: set up from the plugin.yml that the stand-in server read.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, Object> description = StandInServer.current.description;
    private final File dataFolder = new File(StandInServer.current.folder, "plugins/" + description.get("name"));
    private final File configFile = new File(dataFolder, "config.yml");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;
    public void onEnable() { }
    public void onDisable() { }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return Logger.getLogger((String) description.get("name")); }

    public PluginCommand getCommand(String name) {
        // Without a commands section in plugin.yml this throws; Bukkit returns null.
        boolean declared = ((Map<?, ?>) description.get("commands")).containsKey(name);
        return declared ? commands.computeIfAbsent(name, PluginCommand::new) : null;
    }

    public void saveDefaultConfig() {
        try {
            if (!configFile.exists()) {
                dataFolder.mkdirs();
                Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike Bukkit, the jar's config.yml is not loaded as defaults here.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile); }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            // Bukkit logs a failed save instead of throwing.
            throw new UncheckedIOException(e);
        }
    }
}
