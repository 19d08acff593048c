/*
 * Keeps named locations in warps.yml under the warps section. The file is loaded once in the
 * constructor and written back after every set or delete. The first argument chooses list, set or
 * delete, any other word is taken as a warp name to teleport to, and no argument lists the warps.
 * Names are stored lowercase, so lookups ignore case.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.io.*;
import java.util.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.entity.Player;

/**
 * Handles /warp <name>, set, delete and list. Warps live in warps.yml under lowercase names.
 */
public class WarpCommand implements CommandExecutor, TabCompleter {

    private final SimpleQOLCommands plugin;
    private final File warpsFile;
    private final FileConfiguration warpsConfig;

    public WarpCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.warpsFile = new File(plugin.getDataFolder(), "warps.yml");
        this.warpsConfig = YamlConfiguration.loadConfiguration(warpsFile);
    }

    private Set<String> getWarpNames() {
        // Without a warps section yet, this gives an empty set instead of reading a null section.
        return warpsConfig.isConfigurationSection("warps")
                ? warpsConfig.getConfigurationSection("warps").getKeys(false)
                : Set.of();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Lowercasing here also makes the warp lookup below case-insensitive, since names are
        // saved lowercase.
        String subCommand = args.length == 0 ? "list" : args[0].toLowerCase();

        if (subCommand.equals("list")) {
            List<String> names = getWarpNames().stream().sorted().toList();
            player.sendMessage(ChatColor.YELLOW
                    + (names.isEmpty() ? "There are no warps set." : "Warps: " + String.join(", ", names)));
            return true;
        }

        if (subCommand.equals("set") || subCommand.equals("delete")) {
            if (args.length != 2) {
                player.sendMessage(ChatColor.RED + "Usage: /warp " + subCommand + " <name>");
                return true;
            }
            String path = "warps." + args[1].toLowerCase();
            if (subCommand.equals("set")) {
                // Setting an existing name overwrites that warp without warning.
                warpsConfig.set(path, player.getLocation());
                player.sendMessage(ChatColor.GREEN + "Warp '" + args[1] + "' set!");
            } else if (warpsConfig.get(path) != null) {
                // Setting a path to null removes the key from the configuration.
                warpsConfig.set(path, null);
                player.sendMessage(ChatColor.GREEN + "Warp '" + args[1] + "' deleted!");
            } else {
                player.sendMessage(ChatColor.RED + "Warp '" + args[1] + "' not found!");
                // Returns before saving, since nothing changed.
                return true;
            }
            try {
                warpsConfig.save(warpsFile);
            } catch (IOException e) {
                // A failed save is only logged; the change still holds in memory, so the player
                // sees success either way.
                plugin.getLogger().severe("Could not save warps.yml! " + e.getMessage());
            }
            return true;
        }

        // A warp stored as list, set or delete can never be reached here, as those words are
        // caught above.
        Location warp = (Location) warpsConfig.get("warps." + subCommand);
        if (warp == null) {
            player.sendMessage(ChatColor.RED + "Warp '" + args[0] + "' not found!");
        } else {
            player.teleport(warp);
            player.sendMessage(ChatColor.GREEN + "Teleported to warp '" + args[0] + "'!");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>(getWarpNames());
        if (args.length == 1) {
            options.addAll(List.of("set", "delete", "list"));
        } else if (args.length != 2 || !args[0].equalsIgnoreCase("delete")) {
            return List.of();
        }
        // Candidates are matched against the last argument, lowercased. Example: '/warp del'
        // offers delete, and '/warp delete m' offers only warp names, so mine matches.
        return options.stream().filter(s -> s.startsWith(args[args.length - 1].toLowerCase())).sorted().toList();
    }
}
