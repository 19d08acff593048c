/*
 * Toggles a night-vision effect of infinite duration and keeps the UUIDs of players who have it
 * on. That set lets the effect be given again after respawn and removed when the plugin is
 * disabled. The toggle goes by the set, not by the player's current effects.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.*;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles /nightvision, which toggles endless night vision, kept after death.
 */
public class NightvisionCommand implements CommandExecutor, Listener {

    /**
     * Amplifier 0 is the base level; the two false flags turn off ambient particles and visible
     * particles.
     */
    private static final PotionEffect NIGHT_VISION = new PotionEffect(PotionEffectType.NIGHT_VISION,
            PotionEffect.INFINITE_DURATION, 0, false, false);

    private final SimpleQOLCommands plugin;
    private final Set<UUID> nightvisionPlayers = new HashSet<>();

    public NightvisionCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // remove returns whether the UUID was present, so one call both tests and clears the
        // state.
        if (nightvisionPlayers.remove(player.getUniqueId())) {
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);
            player.sendMessage(ChatColor.YELLOW + "Night vision disabled.");
        } else {
            nightvisionPlayers.add(player.getUniqueId());
            player.addPotionEffect(NIGHT_VISION);
            player.sendMessage(ChatColor.GREEN + "Night vision enabled.");
        }
        return true;
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // There is no quit listener, so the set keeps its entries across sessions and the effect
        // also returns after later respawns.
        if (nightvisionPlayers.contains(player.getUniqueId())) {
            // Effects added during the respawn event are dropped, so it is given one tick later.
            new BukkitRunnable() {
                @Override
                public void run() {
                    player.addPotionEffect(NIGHT_VISION);
                }
            }.runTaskLater(plugin, 1L);
        }
    }

    /**
     * Only the effects are removed; the set keeps its entries.
     */
    public void onPluginDisable() {
        Bukkit.getOnlinePlayers().stream().filter(p -> nightvisionPlayers.contains(p.getUniqueId()))
                .forEach(p -> p.removePotionEffect(PotionEffectType.NIGHT_VISION));
    }
}
