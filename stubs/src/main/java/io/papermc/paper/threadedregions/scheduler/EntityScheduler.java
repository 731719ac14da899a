// Stand-in for Folia's EntityScheduler: a player's tasks, on the server's one tick clock. Players of
// the stand-in are never removed from the world, so a task is never retired.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class EntityScheduler {
    public ScheduledTask runAtFixedRate(JavaPlugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                        long initialDelayTicks, long periodTicks) {
        return Bukkit.getRegionScheduler().schedule(task, initialDelayTicks, periodTicks);
    }
}
