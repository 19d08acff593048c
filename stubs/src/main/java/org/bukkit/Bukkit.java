// Bukkit API stand-in: the static calls go to the stand-in server.
package org.bukkit;

import java.util.*;
import java.util.function.Predicate;

import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;

import standin.*;

public final class Bukkit {
    public static PluginManager getPluginManager() { return StandInServer.current; }
    /**
     * Only one world here; a real server lists every loaded world.
     */
    public static List<World> getWorlds() { return List.of(StandInServer.current); }
    public static Collection<? extends Player> getOnlinePlayers() { return StandInServer.current.online(); }
    public static Player getPlayerExact(String name) { return find(p -> p.getName().equalsIgnoreCase(name)); }
    public static Player getPlayer(UUID id) { return find(p -> p.getUniqueId().equals(id)); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(size, size, title);
    }

    private static Player find(Predicate<Player> test) {
        return getOnlinePlayers().stream().filter(test).findFirst().orElse(null);
    }
}
