/*
 * Gives each player a 27-slot trash inventory that lasts only while they are online. /trash opens
 * it, and /trashall fills it from the player's whole inventory. A timer built in the constructor
 * empties every non-empty bin at a fixed interval and tells the owner, by chat or by action bar as
 * trash-clear-notification-type says. onPluginDisable stops that timer and empties all bins.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.*;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.*;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles /trash and /trashall. Bins are emptied every trash-clear-interval-minutes.
 */
public class TrashCommand implements CommandExecutor, Listener {

    private final SimpleQOLCommands plugin;
    private final Map<UUID, Inventory> trashBins = new HashMap<>();
    private final BukkitRunnable clearTask;

    public TrashCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.clearTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Bins are dropped when their owners quit, so every owner is online.
                String type = plugin.getConfig().getString("trash-clear-notification-type", "CHAT");
                String message = ChatColor.YELLOW + "Your trash was emptied.";
                trashBins.forEach((playerUuid, bin) -> {
                    if (!bin.isEmpty()) {
                        Player owner = Bukkit.getPlayer(playerUuid);
                        if (type.equalsIgnoreCase("ACTION_BAR")) {
                            owner.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(message));
                        } else {
                            owner.sendMessage(message);
                        }
                        bin.clear();
                    }
                });
            }
        };
        // Minutes become ticks at 20 ticks a second: the default 1.5 gives 1.5 × 60 × 20 = 1800
        // ticks, and the cast drops any fraction.
        long ticks = (long) (plugin.getConfig().getDouble("trash-clear-interval-minutes", 1.5) * 60 * 20);
        // The first emptying also waits one full interval rather than running at once.
        clearTask.runTaskTimer(plugin, ticks, ticks);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // The bin is made on first use and is shared by /trash and /trashall; it is given no
        // holder.
        Inventory bin = trashBins.computeIfAbsent(player.getUniqueId(),
                k -> Bukkit.createInventory(null, 27, "Trash"));

        // Both commands reach this executor, and the registered command name, not the alias typed,
        // picks the branch.
        if (command.getName().equalsIgnoreCase("trashall")) {
            // What does not fit in the bin is discarded with the rest.
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null) {
                    bin.addItem(item);
                }
            }
            // This clear also empties the armour and off-hand slots, which getContents includes.
            player.getInventory().clear();
            player.sendMessage(ChatColor.GREEN + "Inventory moved to the trash.");
        } else {
            player.openInventory(bin);
        }
        return true;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        trashBins.remove(event.getPlayer().getUniqueId());
    }

    public void onPluginDisable() {
        clearTask.cancel();
        trashBins.values().forEach(Inventory::clear);
    }
}
