// Stand-in for the Bukkit API: the server's main thread, at 20 ticks a second, and a pool for asynchronous tasks.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BukkitScheduler {

    private static final long TICK_MILLIS = 50L;

    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(r -> daemon(r, "Async task"));

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }

    public Future<?> runTask(Runnable task) {
        // Runs once the thread is free and returns a Future; Bukkit waits for the next tick and
        // returns a BukkitTask.
        return main.submit(logged(task));
    }

    public void runTaskAsynchronously(Runnable task) {
        async.execute(logged(task));
    }

    public void runTaskTimer(Runnable task, long delayTicks, long periodTicks) {
        main.scheduleAtFixedRate(logged(task), delayTicks * TICK_MILLIS, periodTicks * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }
}
