/*
 * Remembers one return point per player and sends the player there on /back. Both listeners
 * overwrite the same UUID-keyed entry, so whichever came last, a teleport or a death, is the one
 * used. The command only reads the map.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Handles /back: to where the player last teleported from or died, whichever came later.
 */
public class BackCommand implements CommandExecutor, Listener {

    /**
     * Entries are never removed, so a return point survives the player quitting and rejoining.
     */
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
            player.sendMessage(ChatColor.RED + "You have nowhere to go back to.");
        } else {
            // This teleport fires a teleport event of its own, so the spot left here becomes the
            // new return point and a second /back goes back again.
            player.teleport(backLocation);
            player.sendMessage(ChatColor.GREEN + "Teleported back!");
        }
        return true;
    }
}
