/*
 * Opens a player's ender chest for the sender. The sender must be an operator, unless
 * enderchest-permission-level is ALL and the sender names no one else. The permission check runs
 * before the online check, so a non-operator naming an absent player is refused rather than told
 * that the player is offline.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.List;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;

/**
 * Handles /enderchest [player]. Level OP: operators only; ALL: anyone for their own ender chest.
 */
public class EnderchestCommand implements CommandExecutor, TabCompleter {

    private final SimpleQOLCommands plugin;

    public EnderchestCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player target = args.length == 0 ? player : Bukkit.getPlayerExact(args[0]);
        boolean allowAll = plugin.getConfig().getString("enderchest-permission-level", "OP").equalsIgnoreCase("ALL");

        // Example: with level ALL, a non-operator typing /enderchest with no argument passes, but
        // naming bob does not. With OP, only isOp decides.
        if (!player.isOp() && !(allowAll && target == player)) {
            player.sendMessage(ChatColor.RED + "You may not open this ender chest.");
        } else if (target == null) {
            player.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
        } else {
            player.openInventory(target.getEnderChest());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Unlike /coords, this also offers the sender's own name.
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(s -> args.length == 1 && s.toLowerCase().startsWith(args[0].toLowerCase())).sorted().toList();
    }
}
