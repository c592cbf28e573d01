/*
 * Requests a garbage collection from MemoryMonitor on idle; the request only goes ahead while the
 * application is inactive and memory use is high.
 */
package com.miratra.norterex;

import norterex.IdleListener;

final class BackgroundTaskListener implements IdleListener {
	final MemoryMonitor monitor;

	BackgroundTaskListener(MemoryMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onIdle() {
		this.monitor.scheduleGc(false, "background-task-completion", false);
	}
}
