/*
 * Merges partial stacks in the player's main storage slots, leaving armour and the off-hand out.
 * It reads a copy of the contents, merges within that array and writes it back in one call.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import org.bukkit.ChatColor;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /stack, which merges partial stacks of the same item in the player's inventory.
 */
public class StackCommand implements CommandExecutor {

    public StackCommand(SimpleQOLCommands plugin) {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        ItemStack[] items = player.getInventory().getStorageContents();
        // Example with a stack limit of 16: slots of 10, 10 and 4 pearls become 16, 8 and empty.
        // Slot 0 takes 6 from slot 1 and is then full; slot 1 takes the last 4 from slot 2.
        for (int i = 0; i < items.length; i++) {
            // Each stack takes from the similar ones after it until full.
            for (int j = i + 1; items[i] != null && j < items.length
                    && items[i].getAmount() < items[i].getMaxStackSize(); j++) {
                // isSimilar compares type and item data but not the amount, and gives false for a
                // null slot, so empty slots are skipped.
                if (items[i].isSimilar(items[j])) {
                    int moved = Math.min(items[j].getAmount(), items[i].getMaxStackSize() - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    items[j].setAmount(items[j].getAmount() - moved);
                    if (items[j].getAmount() == 0) {
                        items[j] = null;
                    }
                }
            }
        }
        player.getInventory().setStorageContents(items);
        player.sendMessage(ChatColor.GREEN + "Inventory stacked.");
        return true;
    }
}
