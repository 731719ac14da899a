// Stand-in for Folia's ScheduledTask: a task on the one tick clock, run once or at a fixed rate until cancelled.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

public class ScheduledTask {
    private final Consumer<ScheduledTask> action;
    private final long period;
    private long due;
    boolean cancelled;

    ScheduledTask(Consumer<ScheduledTask> action, long due, long period) {
        this.action = action;
        this.due = due;
        this.period = period;
    }

    /**
     * Folia's cancel returns a CancelledState; here, nothing.
     */
    public void cancel() {
        cancelled = true;
    }

    void runIfDue(long tick) {
        if (cancelled || tick < due) return;
        if (period > 0) due += period;
        else cancelled = true;
        action.accept(this);
    }
}
