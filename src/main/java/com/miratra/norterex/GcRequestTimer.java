/*
 * Timer that MemoryMonitor uses to run collectGarbage after a delay. scheduleGc and
 * checkMemoryUsage restart it, and MemoryMonitor creates it with a 1000 ms delay and no
 * repetition.
 */
package com.miratra.norterex;

import norterex.ReschedulableTask;

class GcRequestTimer extends ReschedulableTask {
    final MemoryMonitor monitor;

    GcRequestTimer(MemoryMonitor monitor, long milliseconds, boolean repeatContinuously) {
        super(milliseconds, repeatContinuously);
        this.monitor = monitor;
    }

    @Override
    protected void runTask() {
        this.monitor.collectGarbage();
    }
}
