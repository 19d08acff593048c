// Bukkit API stand-in.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType();

    @Override
    public String toString() { return "NIGHT_VISION"; }
}
