package com.miratra.norterex;

import norterex.OperationListener;

final class BackgroundOperationListener implements OperationListener {
	final MemoryMonitor monitor;

	BackgroundOperationListener(MemoryMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onComplete() {
		// Same gating as idle events: inactive app and high memory only.
		this.monitor.scheduleGc(false, "background-operation-completion", false);
	}
}
