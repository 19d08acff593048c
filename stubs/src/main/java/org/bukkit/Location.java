// Bukkit API stand-in.
package org.bukkit;

import java.util.*;

public record Location(World getWorld, double x, double y, double z) {
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Map<String, Object> serialize() {
        return new TreeMap<>(Map.of("world", getWorld.getName(), "x", x, "y", y, "z", z));
    }

    /**
     * Ignores the stored world name, unlike Bukkit, which looks it up.
     */
    public static Location deserialize(Map<String, Object> args) {
        return new Location(Bukkit.getWorlds().get(0), ((Number) args.get("x")).doubleValue(),
                ((Number) args.get("y")).doubleValue(), ((Number) args.get("z")).doubleValue());
    }
}
