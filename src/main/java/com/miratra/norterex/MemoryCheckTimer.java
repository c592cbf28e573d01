/*
 * Repeating timer that runs MemoryMonitor.checkMemoryUsage. checkMemoryUsage cancels it on high
 * usage, and GcWaitTimer restarts it once a collection has been counted.
 */
package com.miratra.norterex;

import norterex.ReschedulableTask;

class MemoryCheckTimer extends ReschedulableTask {
    final MemoryMonitor monitor;

    MemoryCheckTimer(MemoryMonitor monitor, long milliseconds, boolean repeatContinuously) {
        super(milliseconds, repeatContinuously);
        this.monitor = monitor;
    }

    @Override
    protected void runTask() {
        this.monitor.checkMemoryUsage();
    }
}
