// Minecraft server stand-in (see README): a player, whose messages are printed as [name] message.
package standin;

import java.util.*;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.*;
import org.bukkit.potion.*;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    final StandInInventory inventory;
    private final StandInInventory enderChest;
    final Set<PotionEffectType> effects;
    Location location;
    boolean op;
    boolean online = true;
    private boolean allowFlight;
    private StandInInventory open;

    /** One who joins again keeps all but flight. */
    StandInPlayer(StandInServer server, String name, StandInPlayer old) {
        boolean again = old != null;
        this.server = server;
        this.name = name;
        location = again ? old.location : server.getSpawnLocation();
        inventory = again ? old.inventory : new StandInInventory(41, 36, name);
        enderChest = again ? old.enderChest : new StandInInventory(27, 27, "Ender Chest (" + name + ")");
        effects = again ? old.effects : new HashSet<>();
        op = again && old.op;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }
    public void sendMessage(String message) { server.print(name, message); }
    public boolean isOp() { return op; }
    public boolean isOnline() { return online; }
    public Location getLocation() { return location; }
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean flight) { allowFlight = flight; }
    /**
     * Only the effect type is kept: duration, amplifier and particles are ignored, so effects
     * never expire as they do in Bukkit.
     */
    public boolean addPotionEffect(PotionEffect effect) { return effects.add(effect.getType()); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.contains(type); }

    public Spigot spigot() {
        return new Spigot() {
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String tag = position == ChatMessageType.ACTION_BAR ? name + " action bar" : name;
                server.print(tag, BaseComponent.toLegacyText(components));
            }
        };
    }

    /**
     * The event cannot cancel the move and the call always returns true, where Bukkit returns
     * false for a cancelled teleport.
     */
    public boolean teleport(Location to) {
        server.callEvent(new PlayerTeleportEvent(this, location));
        location = to;
        return true;
    }

    public InventoryView openInventory(Inventory inventory) {
        open = (StandInInventory) inventory;
        return new InventoryView() { };
    }

    /** Drags items from the first stack of the type into the open inventory. */
    void put(Material type, int amount) {
        ItemStack item = inventory.items().stream().filter(i -> i.getType() == type).findFirst().get();
        item.setAmount(item.getAmount() - amount);
        open.addItem(new ItemStack(type, amount));
    }

    String status() {
        return location.getWorld().getName() + " " + location.getBlockX() + " " + location.getBlockY() + " "
                + location.getBlockZ() + (allowFlight ? ", flight" : "") + (effects.isEmpty() ? "" : ", " + effects)
                + (inventory.isEmpty() ? "" : ", inventory " + inventory.items())
                + (inventory.getHelmet() == null ? "" : ", helmet " + inventory.getHelmet())
                + (open == null ? "" : ", open " + open.title + " " + open.items());
    }
}
