/*
 * Requests a garbage collection each time a window frame is removed, whether or not the
 * application is active and whatever the memory use; added frames are ignored.
 */
package com.miratra.norterex;

import norterex.WindowFrame;
import norterex.FrameManagerListener;

final class FrameRemovalListener implements FrameManagerListener {
	final MemoryMonitor monitor;

	FrameRemovalListener(MemoryMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void frameAdded(WindowFrame windowFrame) {

    }

	@Override
	public void frameRemoved(WindowFrame windowFrame) {
		this.monitor.scheduleGc(true, "frame-removal", true);
	}
}
