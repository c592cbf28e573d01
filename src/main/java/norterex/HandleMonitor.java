/*
 * Counts the graphics resources listed in a display's device data, grouped by kind, and logs a
 * summary line under the given logger name. Each run reschedules itself on the display timer, so
 * one first run keeps it repeating at the given interval. The summary is logged only when it
 * differs from the previous one.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;

final class HandleMonitor implements Runnable {

	final Display display;
	final String loggerName;
	final int intervalMs;

	/**
	 * Last summary that was logged; comparing against it keeps identical reports out of the log.
	 */
	private String lastReport;

	HandleMonitor(Display display, String loggerName, int intervalMs) {
		this.display = display;
		this.loggerName = loggerName;
		this.intervalMs = intervalMs;
	}

	@Override
	public void run() {
		DeviceData data = display.getDeviceData();
		Logger2 log = LoggerFactory.getLogger(loggerName);

		int colors = 0;
		int cursors = 0;
		int fonts = 0;
		int images = 0;
		int textLayouts = 0;
		int others = 0;
		// Each object lands in exactly one counter, the first type that matches, and anything
		// unmatched counts as other, so the six counters add up to the array length.
		for (Object o : data.objects) {
			if (o instanceof Color) ++colors;
			else if (o instanceof Cursor) ++cursors;
			else if (o instanceof Font) ++fonts;
			else if (o instanceof Image) ++images;
			else if (o instanceof TextLayout) ++textLayouts;
			else ++others;
		}

		String summary = data.objects.length + " handles used: " + colors + " colors,"
			+ " " + cursors + " cursors,"
			+ " " + fonts + " fonts,"
			+ " " + images + " images,"
			+ " " + textLayouts + " textLayouts,"
			+ " " + others + " others";

		if (!summary.equals(lastReport)) {
			lastReport = summary;
			log.info(summary);
		}

		// Rescheduling runs the whole count again after intervalMs milliseconds.
		display.timerExec(intervalMs, this);
	}

}
