/*
 * Swaps the main-hand item with the helmet slot, so the held item becomes headwear and the old
 * helmet, if there is one, lands in the hand.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;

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
        // An empty hand is refused, so /hat never just moves the helmet into the hand.
        if (hand.getType() == Material.AIR) {
            player.sendMessage(ChatColor.RED + "Hold an item to wear it as a hat.");
            return true;
        }
        // hand still holds the stack read above, so the helmet can be written into the hand first
        // without losing the held item.
        inventory.setItemInMainHand(inventory.getHelmet());
        inventory.setHelmet(hand);
        player.sendMessage(ChatColor.GREEN + "Enjoy your new hat!");
        return true;
    }
}
