/*
 * Watches how often manual refreshes happen on the SWT thread, keeping the ten newest timestamps,
 * newest first. Once three refreshes fall within 60 seconds, four within 120 or five within 600, a
 * flag is set and is never reset. From then on, logEvent writes debug messages; before that, they
 * are dropped.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public final class RefreshTracker {

    private static final Logger2 log = LoggerFactory.getLogger("sc.vcs.model.refresh.problem");
    // guarded by SWT lock
    private static final List timestamps = new ArrayList();
    // guarded by the class lock
    private static boolean problemReported;

    public static void recordRefresh() {
        UiThread.checkSwtThread();

        timestamps.add(0, new Long(System.currentTimeMillis()));

        // The list is trimmed from the oldest end, so it never holds more than ten timestamps.
        while(timestamps.size() > 10) {
            timestamps.remove(timestamps.size() - 1);
        }

        if (isRapidRefresh(3, 60) || isRapidRefresh(4, 120) || isRapidRefresh(5, 600)) {
            synchronized (RefreshTracker.class) {
                problemReported = true;
            }
        }

        logEvent("ScRefreshBugTracking.manualRefreshInvoked");
    }

    public static void logEvent(String message) {
        synchronized (RefreshTracker.class) {
            if (!problemReported) {
                return;
            }
        }

        log.debug(message);
    }

    /**
     * Compares the newest timestamp with the one refresCount - 1 places back; for (3, 60), entry 2
     * is checked against entry 0 and the result is true when they are under 60000 ms apart. With
     * too few timestamps, the result is false.
     */
    private static boolean isRapidRefresh(int refresCount, int seconds) {
        --refresCount;
        long latest = (Long) timestamps.get(0);

        for(int i = 1; i <= refresCount && i < timestamps.size(); ++i) {
            if (i == refresCount) {
                if (latest - (Long) timestamps.get(i) < seconds * 1000) {
                    return true;
                }
            }
        }

        return false;
    }
}
