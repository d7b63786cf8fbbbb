// Stand-in for the Bukkit API (see README.md): only the members that CAB or the stand-in server call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's ticks: a task is due once the server's tick reaches the one it was set for. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int lastId;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, -1);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // Any plugin is taken here, unlike Bukkit, which throws for a null or disabled one.
        tasks.add(new Task(++lastId, plugin, task, currentTick + Math.max(delay, 0), period));
        return lastId;
    }

    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Runs what is due on the current tick, as the server does before it takes the next console line. */
    public void runDue() {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextRun <= currentTick && tasks.contains(task)) {
                if (task.period < 0) {
                    tasks.remove(task);
                } else {
                    task.nextRun = currentTick + Math.max(task.period, 1);
                }
                task.runnable.run();
            }
        }
    }

    /** The tasks that are still to run, once or again. */
    public int countPendingTasks() {
        return tasks.size();
    }

    /** Lets ticks pass, one at a time. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            runDue();
        }
    }

    private static final class Task {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        long nextRun;
        final long period;

        Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }
}
