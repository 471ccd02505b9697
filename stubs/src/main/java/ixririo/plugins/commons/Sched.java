// Stand-in for the maker's commons library: shortcuts to the server's scheduler.
package ixririo.plugins.commons;

import org.bukkit.Bukkit;

public final class Sched {

    private Sched() {}

    /** Off the main thread. */
    public static void async(Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(task);
    }

    /** On the main thread. */
    public static void sync(Runnable task) {
        Bukkit.getScheduler().runTask(task);
    }

    /** On the main thread, every that many ticks. */
    public static void repeat(Runnable task, long ticks) {
        Bukkit.getScheduler().runTaskTimer(task, ticks, ticks);
    }
}
