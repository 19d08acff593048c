/*
 * Acts as the plugin entry point. On enable it writes any missing config defaults, creates a fresh
 * homes map, builds one handler object per command feature and binds those handlers to their named
 * commands and tab completers. Five of the handlers are also registered as event listeners. The
 * trash, fly and night vision handlers are kept in fields so that onDisable can call their
 * onPluginDisable hooks; the other handlers are held only through their registrations.
 */
package gd.duong;

import gd.duong.commands.BackCommand;
import gd.duong.commands.CoordsCommand;
import gd.duong.commands.EnderchestCommand;
import gd.duong.commands.FlyCommand;
import gd.duong.commands.HatCommand;
import gd.duong.commands.HomeCommand;
import gd.duong.commands.NightvisionCommand;
import gd.duong.commands.SpawnCommand;
import gd.duong.commands.StackCommand;
import gd.duong.commands.TpaCommand;
import gd.duong.commands.TrashCommand;
import gd.duong.commands.WarpCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimpleQOLCommands extends JavaPlugin {

    /**
     * Keyed by player UUID, then by home number; it is replaced with an empty map on each enable
     * and is not loaded from disk here.
     */
    private Map<UUID, Map<Integer, Location>> playerHomesData;
    private Logger logger;

    // References to commands that need specific disable logic
    private TrashCommand trashCommand;
    private FlyCommand flyCommand;

    private NightvisionCommand nightvisionCommand;

    @Override
    public void onEnable() {
        this.logger = getLogger();
        logger.info("SimpleQOLCommands has been enabled!");

        // Defaults are saved before any handler is constructed, so a constructor that reads
        // getConfig already sees the filled-in keys.
        loadConfigAndSetDefaults();
        this.playerHomesData = new HashMap<>();

        // Instantiate commands and store references where needed
        SpawnCommand spawnCommand = new SpawnCommand(this);
        TpaCommand tpaCommand = new TpaCommand(this);
        HomeCommand homeCommand = new HomeCommand(this);
        BackCommand backCommand = new BackCommand(this);
        WarpCommand warpCommand = new WarpCommand(this);
        this.trashCommand = new TrashCommand(this);
        HatCommand hatCommand = new HatCommand(this);
        this.flyCommand = new FlyCommand(this);
        this.nightvisionCommand = new NightvisionCommand(this);
        StackCommand stackCommand = new StackCommand(this);
        EnderchestCommand enderchestCommand = new EnderchestCommand(this);
        CoordsCommand coordsCommand = new CoordsCommand(this);

        // Register commands
        getCommand("spawn").setExecutor(spawnCommand);
        // In Bukkit, getCommand returns null for a name missing from plugin.yml, so a missing
        // entry throws here and the enable fails.
        getCommand("tpa").setExecutor(tpaCommand);
        getCommand("tpa").setTabCompleter(tpaCommand);
        getCommand("home").setExecutor(homeCommand);
        getCommand("home").setTabCompleter(homeCommand);
        getCommand("back").setExecutor(backCommand);
        getCommand("warp").setExecutor(warpCommand);
        getCommand("warp").setTabCompleter(warpCommand);
        getCommand("trash").setExecutor(trashCommand);
        // One TrashCommand instance serves both trash and trashall, so the two commands share its
        // state.
        getCommand("trashall").setExecutor(trashCommand);
        getCommand("hat").setExecutor(hatCommand);
        getCommand("fly").setExecutor(flyCommand);
        getCommand("nightvision").setExecutor(nightvisionCommand);
        getCommand("stack").setExecutor(stackCommand);
        getCommand("enderchest").setExecutor(enderchestCommand);
        getCommand("enderchest").setTabCompleter(enderchestCommand);
        getCommand("coords").setExecutor(coordsCommand);
        getCommand("coords").setTabCompleter(coordsCommand);

        // Register listeners
        Bukkit.getPluginManager().registerEvents(tpaCommand, this);
        Bukkit.getPluginManager().registerEvents(backCommand, this);
        Bukkit.getPluginManager().registerEvents(trashCommand, this);
        Bukkit.getPluginManager().registerEvents(flyCommand, this);
        Bukkit.getPluginManager().registerEvents(nightvisionCommand, this);
    }

    @Override
    public void onDisable() {
        logger.info("SimpleQOLCommands has been disabled!");
        // Call onPluginDisable for commands that have disable logic
        if (trashCommand != null) {
            trashCommand.onPluginDisable();
        }
        if (flyCommand != null) {
            flyCommand.onPluginDisable();
        }
        if (nightvisionCommand != null) {
            nightvisionCommand.onPluginDisable();
        }
    }

    private void loadConfigAndSetDefaults() {
        // saveDefaultConfig writes the bundled config.yml only if no file exists yet. Then
        // copyDefaults adds the defaults below only for missing keys and keeps values the admin
        // has set. Last, the file is saved and read back.
        saveDefaultConfig();
        FileConfiguration config = getConfig();

        // Trash Command Defaults
        config.addDefault("trash-clear-interval-minutes", 1.5);
        config.addDefault("trash-clear-notification-type", "CHAT");

        // Fly Command Defaults
        config.addDefault("fly-disable-fall-damage-on-toggle-off", true);
        config.addDefault("fly-persist-on-logout", true);

        // Enderchest and Coords Defaults
        config.addDefault("enderchest-permission-level", "OP");
        config.addDefault("coords-notification-type", "CHAT");

        config.options().copyDefaults(true);
        config.options().copyHeader(true);
        saveConfig();
        reloadConfig();
    }

    /**
     * Returns the live map rather than a copy, so callers change the plugin's own data; before
     * onEnable it is null.
     */
    public Map<UUID, Map<Integer, Location>> getPlayerHomesData() {
        return playerHomesData;
    }
}
