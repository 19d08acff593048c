// Bukkit API stand-in: a few materials with their real stack sizes.
package org.bukkit;

public enum Material {
    AIR(0), STONE(64), DIRT(64), ENDER_PEARL(16), DIAMOND_SWORD(1), DIAMOND_HELMET(1);
    private final int maxStackSize;
    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }
    public int getMaxStackSize() { return maxStackSize; }
}
