package norterex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;

/**
 * Watches the SWT graphics resources of a display created with resource tracking (property
 * "ui.detectLeaks"): every interval it counts the live resources by the stack that allocated them
 * and logs each allocation site whose count has grown in every one of the last checks, because a
 * site that only ever grows is most likely a leak.
 */
final class LeakDetector extends Thread {

	private static final Logger2 LOG = LoggerFactory.getLogger("gui.swt.leaks");

	/**
	 * A site is reported after its count has grown this many checks in a row.
	 */
	private static final int GROWING_CHECKS = 3;

	private final int intervalMs = SystemProps.getIntProperty("ui.detectLeaks.period", 1, 3600, 30) * 1000;
	private final Map<String, Integer> lastCounts = new HashMap<>();
	private final Map<String, Integer> growingChecks = new HashMap<>();

	LeakDetector() {
		super("SWT leak detector");
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				Thread.sleep(intervalMs);
			}
			catch (InterruptedException e) {
				return;
			}
			// The device data belongs to the UI thread, so the check runs there. The event queue
			// exists from the end of display creation until the display is disposed.
			if (UiThread.getEventQueue() == null) {
				continue;
			}
			UiThread.asyncExec(this::check);
		}
	}

	private void check() {
		final Display display = Display.getCurrent();
		if (display == null || display.isDisposed()) {
			return;
		}
		final DeviceData data = display.getDeviceData();
		if (data.objects == null || data.errors == null) {
			return;
		}

		final Map<String, Integer> counts = new HashMap<>();
		final Map<String, String> types = new HashMap<>();
		for (int i = 0; i < data.objects.length && i < data.errors.length; i++) {
			final String site = allocationSite(data.errors[i]);
			counts.merge(site, 1, Integer::sum);
			types.put(site, data.objects[i].getClass().getSimpleName());
		}

		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			final String site = entry.getKey();
			final int count = entry.getValue();
			final Integer last = lastCounts.get(site);
			if (last != null && count > last) {
				final int growing = growingChecks.merge(site, 1, Integer::sum);
				if (growing == GROWING_CHECKS) {
					LOG.warn("Possible leak: " + count + " live " + types.get(site) + " resources allocated at\n" + site);
				}
			}
			else if (last == null || count < last) {
				growingChecks.remove(site);
			}
		}
		lastCounts.clear();
		lastCounts.putAll(counts);
		growingChecks.keySet().retainAll(counts.keySet());
		LOG.debug(data.objects.length + " tracked resources at " + counts.size() + " allocation sites");
	}

	private static String allocationSite(Throwable allocation) {
		final StringWriter writer = new StringWriter();
		allocation.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
