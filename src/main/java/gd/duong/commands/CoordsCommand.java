/*
 * Reports the sender's block coordinates and world, either to the sender or to an online player
 * named as the first argument. The key coords-notification-type picks the channel: ACTION_BAR, in
 * any case, sends the text above the hotbar, and anything else, CHAT by default, sends a chat
 * message. Tab completion offers the names of other online players.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;

/**
 * Handles /coords [player]: shows the player's coordinates to them or another player.
 */
public class CoordsCommand implements CommandExecutor, TabCompleter {

    private final SimpleQOLCommands plugin;

    public CoordsCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Only the first argument is read; any extra arguments are ignored.
        Player target = args.length == 0 ? player : Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
            return true;
        }

        // The coordinates are always the sender's own, even when a target is named; the target
        // only decides who receives them.
        Location loc = player.getLocation();
        // The block getters floor the position, so an X of 10.7 shows as 10 and -2.3 shows as -3.
        String message = ChatColor.AQUA + (target == player ? "Your" : player.getName() + "'s") + " coordinates: X: "
                + loc.getBlockX() + ", Y: " + loc.getBlockY() + ", Z: " + loc.getBlockZ() + " in "
                + loc.getWorld().getName();
        if (plugin.getConfig().getString("coords-notification-type", "CHAT").equalsIgnoreCase("ACTION_BAR")) {
            target.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(message));
        } else {
            target.sendMessage(message);
        }
        if (target != player) {
            player.sendMessage(ChatColor.GREEN + "Sent your coordinates to " + target.getName() + ".");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Gives an empty list unless exactly one argument is being typed; the match is a
        // case-insensitive prefix test, so 'Bo' offers bob.
        return Bukkit.getOnlinePlayers().stream().filter(p -> p != sender).map(Player::getName)
                .filter(s -> args.length == 1 && s.toLowerCase().startsWith(args[0].toLowerCase())).sorted().toList();
    }
}
