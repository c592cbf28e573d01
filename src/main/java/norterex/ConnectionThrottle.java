package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

/**
 * Lets at most a given number of events happen within a sliding time window; an event beyond
 * that waits until the oldest one has left the window.
 */
public final class ConnectionThrottle {
    private final int maxCount;
    private final long windowMillis;
    private final Deque<Long> times = new ArrayDeque<>();

    public ConnectionThrottle(int maxCount, int windowSeconds) {
        Assertions.check(maxCount > 0);
        this.maxCount = maxCount;
        this.windowMillis = windowSeconds * 1000L;
    }

    /**
     * Waits as long as the limit is reached, then counts the event; a wait is logged with the
     * name of what is throttled.
     */
    public void throttle(@NotNull String what, @NotNull Logger2 log) {
        while (true) {
            long waitMillis;
            synchronized (this) {
                long now = System.currentTimeMillis();
                while (!times.isEmpty() && times.peekFirst() <= now - windowMillis) {
                    times.removeFirst();
                }
                if (times.size() < maxCount) {
                    times.addLast(now);
                    return;
                }
                waitMillis = times.peekFirst() + windowMillis - now;
            }
            log.info("Too many " + what + ", waiting " + waitMillis + " ms");
            try {
                Thread.sleep(Math.max(1, waitMillis));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
