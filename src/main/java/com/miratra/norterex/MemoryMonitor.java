/*
 * Triggers garbage collection at quiet moments and warns when the heap stays near its maximum.
 * install wires listeners for deactivation, frame removal, idle time, background operations and
 * repository changes; each calls scheduleGc with its own conditions. scheduleGc queues a reason
 * and starts GcRequestTimer, which calls collectGarbage. Meanwhile MemoryCheckTimer polls
 * checkMemoryUsage, which on high usage pauses itself and requests a collection; GcWaitTimer
 * resumes the check once the collection count rises. pendingReasons is guarded by
 * gcScheduleTimer's monitor, and highMemoryStreak by this object's monitor.
 */
package com.miratra.norterex;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AttributeResult;
import norterex.IdleTaskScheduler;
import norterex.FrameManager;
import norterex.ItemObserver;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.Notification;
import norterex.OperationTracker;
import norterex.ReschedulableTask;
import norterex.ClientContext;
import norterex.Severity2;
import norterex.SystemProps;
import norterex.TaskContext;
import norterex.UiThread;

class MemoryMonitor {
    private static final int highMemoryCountToReport = SystemProps.getIntProperty("gc.highMemoryUsageCountToReport", 1, Integer.MAX_VALUE, 5);
    private static final int highMemoryCheckInterval = SystemProps.getIntProperty("gc.highMemoryUsageCheckInterval", 1000, Integer.MAX_VALUE, 5000);
    private static final Logger2 log = LoggerFactory.getLogger("norterex.gc");
    /**
     * Reasons queued since the last collection. Every access holds gcScheduleTimer's lock, and
     * collectGarbage drains the list for its log line.
     */
    private final List pendingReasons;
    private final ItemObserver context;
    final TaskContext memoryConfig;
    private final ReschedulableTask gcScheduleTimer;
    final ReschedulableTask memoryCheckTimer;
    /**
     * Number of consecutive checks that found usage at or above the threshold; the first check
     * below the threshold resets it to 0.
     */
    private int highMemoryStreak;

    public static void install(@NotNull IdleTaskScheduler scheduler, @NotNull ClientContext repositoryDb, @NotNull OperationTracker operationTracker, @NotNull ItemObserver observer, @NotNull FrameManager frameManager, @NotNull TaskContext taskContext) {
        if (scheduler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (repositoryDb == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (operationTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (observer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (frameManager == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (taskContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }

        MemoryMonitor monitor = new MemoryMonitor(observer, taskContext);
        // The callback asks for a collection only while the application is inactive, whatever the
        // memory use.
        UiThread.syncExec(() -> UiThread.scheduleTaskBar((shell, shell1) -> monitor.scheduleGc(false, "deactivation", true)));
        frameManager.addFrameListener(new FrameRemovalListener(monitor));
        scheduler.addIdleListener(new BackgroundTaskListener(monitor));
        operationTracker.addBackgroundOperation(new BackgroundOperationListener(monitor));
        repositoryDb.addListener(new RepositoryListener(monitor));
    }

    private MemoryMonitor(@NotNull ItemObserver context, @NotNull TaskContext memoryConfig) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (memoryConfig == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.pendingReasons = new ArrayList();
        this.context = context;
        this.memoryConfig = memoryConfig;
        this.gcScheduleTimer = new GcRequestTimer(this, 1000L, false);
        this.memoryCheckTimer = new MemoryCheckTimer(this, highMemoryCheckInterval, true);
        // Polling starts as soon as the monitor exists, before any listener is attached.
        this.memoryCheckTimer.reschedule();
    }

    /**
     * ignoreInactiveApplication drops the inactivity condition and ignoreMemoryUsage drops the
     * high-usage condition. Frame removal passes true for both and always queues a request. The
     * background listeners pass false for both and queue only when the application is inactive and
     * used heap is at least 70% of max.
     */
    final void scheduleGc(boolean ignoreInactiveApplication, String reason, boolean ignoreMemoryUsage) {
        if (!ignoreInactiveApplication) {
            Boolean activate = (Boolean) UiThread.syncEvaluate(() -> UiThread.getDisplay().isActive(), null);
            // A null answer is treated like an active application, so nothing is queued.
            if (activate == null || activate) {
                return;
            }
        }

        if (!ignoreMemoryUsage && currentMemoryUsage() == null) {
            return;
        }
        synchronized (this.gcScheduleTimer) {
            // Every reason is recorded, but only a request that finds the timer unscheduled
            // restarts it, so a burst of requests within the timer's delay merges into one
            // collection.
            this.pendingReasons.add(reason);
            if (this.gcScheduleTimer.isScheduled()) {
                return;
            }
            this.gcScheduleTimer.restart();
        }
    }

    final void collectGarbage() {
        List reasons;
        synchronized (this.gcScheduleTimer) {
            // Copying and clearing under the lock lets new requests queue for the next collection
            // while this one runs.
            reasons = new ArrayList(this.pendingReasons);
            this.pendingReasons.clear();
        }
        // This count is taken before System.gc(), and GcWaitTimer compares against it to tell
        // whether a collection has actually happened since.
        long total = totalGcCount();
        // The one-element array is filled after construction so GcWaitTimer can restart itself
        // through it.
        ReschedulableTask[] taskReference = new ReschedulableTask[1];
        ReschedulableTask waitTask = new GcWaitTimer(this, 100L, false, total, taskReference);
        taskReference[0] = waitTask;
        waitTask.reschedule();
        long start = System.currentTimeMillis();
        // System.gc() is only a request, so the wait timer checks the collection count rather than
        // assuming a collection ran.
        System.gc();
        long end = System.currentTimeMillis();
        log.info("Invocation of garbage collector due to " + reasons + " took " + (end - start) + "ms.");
    }

    final void checkMemoryUsage() {
        AttributeResult memoryUsage = currentMemoryUsage();
        // Resetting here means only consecutive high readings count toward the warning.
        if (memoryUsage == null) {
            synchronized (this) {
                this.highMemoryStreak = 0;
            }
            return;
        }
        int highMemoryUsage;
        synchronized (this) {
            highMemoryUsage = ++this.highMemoryStreak;
        }
        log.info("High memory usage detected (" + this.highMemoryStreak + "/" + highMemoryCountToReport + "): " + memoryUsage.getThird() + " bytes (totalMemory=" + memoryUsage.getFirst() + ",freeMemory=" + memoryUsage.getSecond() + ")");
        // The streak is not reset after reporting. With a threshold of 5, the readings high, high,
        // low, high, high, high, high, high warn on the eighth reading, and every later high
        // reading warns again.
        if (highMemoryUsage >= highMemoryCountToReport) {
            Notification notification = new HighMemoryNotification(this, "high-memory-usage", null, "High memory usage", Severity2.WARNING, null, true, this.context);
            notification.refreshEnabled();
            synchronized (this.gcScheduleTimer) {
                this.pendingReasons.add("High memory usage");
            }
        }
        // Checking pauses until GcWaitTimer sees a collection. The collection is requested
        // directly, without scheduleGc's inactivity and usage conditions.
        this.memoryCheckTimer.cancel();
        this.gcScheduleTimer.restart();
    }

    /**
     * Returns the smallest non-negative count across the collectors. For example, with a young
     * count of 10 and an old count of 2, the result is 2, and a young-only collection leaves it at
     * 2. When no collector reports a count, the result stays at Integer.MAX_VALUE.
     */
    static long totalGcCount() {
        long result = Integer.MAX_VALUE;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            long count = bean.getCollectionCount();
            if (count >= 0L) {
                result = Math.min(result, count);
            }
        }
        return result;
    }

    @Nullable
    private static AttributeResult currentMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long used = totalMemory - freeMemory;

        if (used < (runtime.maxMemory() * 0.7)) {
            return null;
        }
        return new AttributeResult(totalMemory, freeMemory, used);
    }
}
