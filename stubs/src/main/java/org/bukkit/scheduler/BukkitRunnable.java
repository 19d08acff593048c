// Bukkit API stand-in: tasks run on the stand-in server's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { return runTaskTimer(plugin, delay, 0); }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = StandInServer.current.schedule(this, delay, period);
        return task;
    }

    /**
     * Unscheduled, this throws NullPointerException; Bukkit throws IllegalStateException.
     */
    public synchronized void cancel() { task.cancel(); }
}
