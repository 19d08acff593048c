/*
 * Lets a player ask to teleport to another player, who can then accept or deny. requests maps each
 * target's UUID to the one requester waiting on them, so a new request to the same target replaces
 * the old one without telling its sender. Accept and deny remove the entry before acting. The quit
 * listener drops every entry the quitting player is part of, so any requester looked up later is
 * online.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.*;
import java.util.stream.Stream;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles /tpa <player|accept|deny>. Each target has one pending request at most.
 */
public class TpaCommand implements CommandExecutor, TabCompleter, Listener {

    // Map<TargetUUID, RequesterUUID>
    private final Map<UUID, UUID> requests = new HashMap<>();

    public TpaCommand(SimpleQOLCommands plugin) {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /tpa <player | accept | deny>");
            return true;
        }

        // The words accept and deny are checked first, so a player actually named accept or deny
        // cannot be asked by name.
        boolean accept = args[0].equalsIgnoreCase("accept");
        if (accept || args[0].equalsIgnoreCase("deny")) {
            UUID requesterUuid = requests.remove(player.getUniqueId());
            if (requesterUuid == null) {
                player.sendMessage(ChatColor.RED + "You have no pending teleport request.");
                return true;
            }
            // The quit listener keeps every requester in the map online, so this lookup finds
            // them.
            Player requester = Bukkit.getPlayer(requesterUuid);
            if (accept) {
                requester.teleport(player.getLocation());
                requester.sendMessage(ChatColor.GREEN + "Teleported to " + player.getName() + "!");
            } else {
                requester.sendMessage(ChatColor.RED + player.getName() + " denied your teleport request.");
            }
            player.sendMessage(ChatColor.YELLOW + "Teleport request from " + requester.getName()
                    + (accept ? " accepted." : " denied."));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
        } else if (target == player) {
            player.sendMessage(ChatColor.RED + "You cannot teleport to yourself.");
        } else {
            // One requester may have requests waiting at several targets at once; only the target
            // side is limited to one.
            requests.put(target.getUniqueId(), player.getUniqueId());
            player.sendMessage(ChatColor.GREEN + "Teleport request sent to " + target.getName() + ".");
            target.sendMessage(ChatColor.YELLOW + player.getName()
                    + " wants to teleport to you. Type /tpa accept or /tpa deny.");
        }
        return true;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID playerUuid = event.getPlayer().getUniqueId();
        requests.remove(playerUuid);
        // Clears the player's entries in both roles: the request waiting at them as target, and
        // any requests they sent.
        requests.values().removeIf(playerUuid::equals);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        Stream<String> names = Bukkit.getOnlinePlayers().stream().filter(p -> p != sender).map(Player::getName);
        return Stream.concat(Stream.of("accept", "deny"), names)
                .filter(s -> args.length == 1 && s.toLowerCase().startsWith(args[0].toLowerCase())).sorted().toList();
    }
}
