package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Handles /hat, which swaps the item in the player's hand with their helmet.
 */
public class HatCommand implements CommandExecutor {

    public HatCommand(SimpleQOLCommands plugin) {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        PlayerInventory inventory = player.getInventory();
        ItemStack hand = inventory.getItemInMainHand();
        if (hand.getType() == Material.AIR) {
            player.sendMessage(ChatColor.RED + "You must hold an item to wear it as a hat.");
            return true;
        }
        inventory.setItemInMainHand(inventory.getHelmet());
        inventory.setHelmet(hand);
        player.sendMessage(ChatColor.GREEN + "Enjoy your new hat!");
        return true;
    }
}
