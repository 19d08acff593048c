// Bukkit API stand-in.
package org.bukkit.potion;

/**
 * Reads duration() and amplifier(), unlike Bukkit's getDuration() and getAmplifier().
 */
public record PotionEffect(PotionEffectType getType, int duration, int amplifier, boolean ambient, boolean particles) {
    public static final int INFINITE_DURATION = -1;
}
