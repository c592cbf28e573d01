/*
 * Requests a garbage collection from MemoryMonitor when run; the request only goes ahead while the
 * application is inactive and memory use is high.
 */
package com.miratra.norterex;

import norterex.BackgroundOperation;

final class BackgroundOperationListener extends BackgroundOperation {
	final MemoryMonitor monitor;

	BackgroundOperationListener(MemoryMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		this.monitor.scheduleGc(false, "background-operation-completion", false);
	}
}
