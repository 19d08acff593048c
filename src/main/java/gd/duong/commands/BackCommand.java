package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Handles /back: to where the player last teleported from or died, whichever came later.
 */
public class BackCommand implements CommandExecutor, Listener {

    private final Map<UUID, Location> backLocations = new HashMap<>();

    public BackCommand(SimpleQOLCommands plugin) {
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        backLocations.put(event.getPlayer().getUniqueId(), event.getFrom());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        backLocations.put(event.getEntity().getUniqueId(), event.getEntity().getLocation());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Location backLocation = backLocations.get(player.getUniqueId());
        if (backLocation == null) {
            player.sendMessage(ChatColor.RED + "You have no previous location to return to.");
        } else {
            player.teleport(backLocation);
            player.sendMessage(ChatColor.GREEN + "Teleported back to your previous location!");
        }
        return true;
    }
}
