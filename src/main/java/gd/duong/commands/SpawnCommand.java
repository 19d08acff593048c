/*
 * Teleports the sending player to the spawn point of the first world in the server's list.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;

/**
 * Handles /spawn, which teleports the player to the first world's spawn.
 */
public class SpawnCommand implements CommandExecutor {

    public SpawnCommand(SimpleQOLCommands plugin) {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Bukkit lists the default world first, so this is the main world's spawn, not the spawn
        // of the player's current world.
        player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
        player.sendMessage(ChatColor.GREEN + "Teleported to spawn!");
        return true;
    }
}
