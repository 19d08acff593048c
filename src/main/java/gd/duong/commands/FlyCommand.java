/*
 * Toggles permission to fly and keeps two UUID sets for it. flyingPlayers holds the players who
 * turned flight on here, and fallProtectedPlayers holds those owed one cancelled fall after
 * turning it off. The join listener restores flight from flyingPlayers and the quit listener may
 * forget it. onPluginDisable takes flight from every online player still in the set.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.*;

/**
 * Handles /fly, which toggles flight for the player.
 */
public class FlyCommand implements CommandExecutor, Listener {

    private final SimpleQOLCommands plugin;

    private final Set<UUID> flyingPlayers = new HashSet<>();
    private final Set<UUID> fallProtectedPlayers = new HashSet<>();

    public FlyCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        UUID playerUuid = player.getUniqueId();
        // The toggle reads getAllowFlight, not the set, so flight granted by anything else is also
        // turned off here.
        if (player.getAllowFlight()) {
            player.setAllowFlight(false);
            flyingPlayers.remove(playerUuid);
            if (plugin.getConfig().getBoolean("fly-disable-fall-damage-on-toggle-off", true)) {
                // The protection lasts until the next fall damage, however long that takes, and
                // turning flight back on does not remove it.
                fallProtectedPlayers.add(playerUuid);
            }
            player.sendMessage(ChatColor.YELLOW + "Flight disabled.");
        } else {
            player.setAllowFlight(true);
            flyingPlayers.add(playerUuid);
            player.sendMessage(ChatColor.GREEN + "Flight enabled.");
        }
        return true;
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Only the first fall after turning flight off is spared.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && fallProtectedPlayers.remove(event.getEntity().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (flyingPlayers.contains(event.getPlayer().getUniqueId())) {
            event.getPlayer().setAllowFlight(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // With fly-persist-on-logout true, the default, the UUID stays in the set so onJoin gives
        // flight back on rejoin.
        if (!plugin.getConfig().getBoolean("fly-persist-on-logout", true)) {
            flyingPlayers.remove(event.getPlayer().getUniqueId());
        }
    }

    /**
     * Players in the set who are offline are not among the online players, so they are left as
     * they are.
     */
    public void onPluginDisable() {
        Bukkit.getOnlinePlayers().stream().filter(p -> flyingPlayers.contains(p.getUniqueId()))
                .forEach(p -> p.setAllowFlight(false));
    }
}
