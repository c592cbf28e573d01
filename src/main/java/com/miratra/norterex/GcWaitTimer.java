/*
 * Polls after a collection request until the JVM's collection count rises above the count taken
 * before System.gc(), then restarts MemoryMonitor's memory check timer. It re-arms itself through
 * the shared one-element array that collectGarbage fills in after constructing it.
 */
package com.miratra.norterex;

import norterex.ReschedulableTask;

class GcWaitTimer extends ReschedulableTask {
    private final long startTime = System.currentTimeMillis();
    final long gcCountAtStart;
    final ReschedulableTask[] timerHolder;
    final MemoryMonitor monitor;

    GcWaitTimer(MemoryMonitor monitor, long milliseconds, boolean repeatContinuously, long total, ReschedulableTask[] taskReference) {
        super(milliseconds, repeatContinuously);
        this.monitor = monitor;
        this.gcCountAtStart = total;
        this.timerHolder = taskReference;
    }

    @Override
    protected void runTask() {
        // Once 10 seconds have passed since this timer was constructed, polling stops and this
        // task does not restart the memory check timer.
        if (System.currentTimeMillis() > this.startTime + 10000L) {
            return;
        }
        if (MemoryMonitor.totalGcCount() <= this.gcCountAtStart) {
            this.timerHolder[0].restart();
        } else {
            this.monitor.memoryCheckTimer.restart();
        }
    }
}
