// Bukkit API stand-in.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Carries only player and origin, unlike Bukkit's event, which also offers getTo and cancellation.
 */
public record PlayerTeleportEvent(Player getPlayer, Location getFrom) { }
