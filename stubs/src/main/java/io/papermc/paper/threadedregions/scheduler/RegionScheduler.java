// Stand-in for Folia's RegionScheduler: the one tick clock of the stand-in server, which the host
// advances with tick; run schedules a task for the next tick.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class RegionScheduler {
    private final List<ScheduledTask> tasks = new ArrayList<>();
    private long tick;

    /**
     * The location is ignored here; Folia runs the task on that location's region.
     */
    public ScheduledTask run(JavaPlugin plugin, Location location, Consumer<ScheduledTask> task) {
        return schedule(task, 1, 0);
    }

    ScheduledTask schedule(Consumer<ScheduledTask> action, long delayTicks, long periodTicks) {
        ScheduledTask task = new ScheduledTask(action, tick + delayTicks, periodTicks);
        tasks.add(task);
        return task;
    }

    /** Host side: advances the clock tick by tick, running each task that falls due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick++;
            for (ScheduledTask task : new ArrayList<>(tasks)) task.runIfDue(tick);
            tasks.removeIf(task -> task.cancelled);
        }
    }
}
