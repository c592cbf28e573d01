package norterex;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <code>ReschedulableTask</code> represents a task
 * that can be rescheduled while it has not been started.
 * <p>
 * The task is thread-safe.<br>
 * All instances created between two resets share a single
 * {@link java.util.Timer timer}.
 */
public abstract class ReschedulableTask {

    private static final Logger2 logger = LoggerFactory.getLogger("q.timer");
    /**
     * Daemon timer, so pending tasks never keep the JVM alive; replaced only by resetSharedTimer.
     */
    private static Timer sharedTimer = new Timer(true);

    private final boolean repeating;
    private final Timer timer;
    /**
     * Non-null exactly while a run is scheduled and not yet taken by fire.
     */
    private TimerTask pendingTask;
    private long delay;
    /**
     * Guards fire against overlapping runs of runTask for the same instance.
     */
    private boolean running;

    /**
     * Forcibly resets the shared timer.
     * Instances created afterwards use the new timer.
     */
    public static void resetSharedTimer() {
        synchronized (ReschedulableTask.class) {
            // Existing instances keep the old timer; only instances constructed afterwards see the
            // new one.
            sharedTimer = new Timer(true);
        }
    }

    protected abstract void runTask();

    /**
     * Constructs a new rescheduleable task.
     *
     * @param repeating <tt>true</tt> to repeat the task automatically after
     *                  it has been executed; <tt>false</tt> otherwise
     */
    protected ReschedulableTask(boolean repeating) {
        this(0L, repeating);
    }

    protected ReschedulableTask(long delay, boolean repeating) {
        this.repeating = repeating;
        this.delay = delay;
        synchronized (ReschedulableTask.class) {
            // Captured once, so a later reset never moves this instance to another timer.
            timer = sharedTimer;
        }
    }

    /**
     * Sets the delay after which the task should be executed.
     * If the task is scheduled, these changes are applied with the next
     * execution.
     *
     * @param delay the new delay
     */
    public final synchronized void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Indicates whether the task is currently scheduled.
     *
     * @return  <tt>true</tt> if the task is scheduled;  <tt>false</tt> otherwise
     */
    public synchronized boolean isScheduled() {
        return pendingTask != null;
    }

    /**
     * Reschedules this task.
     * <p>
     * <tt>reschedule()</tt> and <tt>restart()</tt> are equal if the
     * task is not scheduled.
     */
    public final void reschedule() {
        // Does nothing when a run is already pending, so repeated calls never postpone it.
        scheduleTask();
    }

    /**
     * Cancels the task.
     */
    public final synchronized void cancel() {
        if (pendingTask == null) return;
        pendingTask.cancel();
        pendingTask = null;
    }

    /**
     * Cancels and reschedules this task.
     * <p>
     * <tt>reschedule()</tt> and <tt>restart()</tt> are equal if the
     * task is not scheduled.
     */
    public final void restart() {
        // Cancelling first drops the pending run, so the following schedule starts the delay anew.
        cancel();
        reschedule();
    }

    private synchronized void scheduleTask() {
        // A zero delay disables scheduling entirely, including repeats.
        if (delay == 0L) return;
        if (pendingTask != null) return;
        pendingTask = new RescheduleTask(this);
        try {
            // The timer throws if it was cancelled or the delay is negative; the task then stays
            // unscheduled.
            timer.schedule(pendingTask, delay);
        }
        catch (Exception e) {
            pendingTask = null;
            logger.error("could not schedule task", e);
        }
    }

    // used by RescheduleTask
    final void fire() {
        // Called on the timer thread; a run cancelled after the timer picked it up finds
        // pendingTask null and skips runTask.
        boolean active;

        // skip if already running
        synchronized (this) {
            if (running) return;
            running = true;
        }

        try {
            synchronized (this) {
                // Cleared before runTask so that reschedule calls made during the run can queue a
                // new one.
                active = pendingTask != null;
                pendingTask = null;
            }
            // runTask runs outside the lock, so setDelay, cancel and reschedule are not blocked
            // meanwhile.
            if (active) runTask();

            synchronized (this) {
                // Reuses the current delay, so a setDelay takes effect from the next repeat.
                if (repeating && active) scheduleTask();
            }
        }
        catch (Throwable e) {
            // Failures are logged and swallowed, so one bad run never kills the shared timer
            // thread.
            Assertions.exception(e);
        }
        finally {
            synchronized (this) {
                // Reset in finally so a failed run never blocks later runs.
                running = false;
            }
        }
    }
}
