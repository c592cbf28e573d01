package norterex;

/**
 * <code>Semaphore2</code> represents a thread-safe counting semaphore.
 * <p>
 * <code>Semaphore2</code> differs from {@link java.util.concurrent.Semaphore Semaphore}
 * because it synchronizes on a given lock object and not always on itself.
 */
public final class Semaphore2 {

    private static final Logger2 logger = LoggerFactory.getLogger("q.concurrency");
    /**
     * May be a caller-supplied lock so the count can be guarded together with the caller's own
     * state.
     */
    private final Object lock;
    private int permits;

    public Semaphore2(int permits) {
        this(permits, null);
    }

    public Semaphore2(int permits, Object lock) {
        this.permits = permits;
        // A null lock falls back to this semaphore.
        this.lock = lock != null ? lock : this;
    }

    public void release() {
        synchronized (lock) {
            permits++;
            lock.notifyAll();
        }
    }

    public void acquire() {
        synchronized (lock) {
            // Never blocks; acquiring with no permits is treated as a bug and throws.
            Assertions.check(permits > 0);
            permits--;
            // Wakes awaitIdle waiters so they can see the count drop to zero.
            lock.notifyAll();
        }
    }

    public boolean awaitIdle(long timeout) {
        // Timeout counts from call entry, including time spent waiting for the lock.
        long start = System.currentTimeMillis();
        synchronized (lock) {
            // while does not stop if it receives interrupts
            while (permits > 0) {
                try {
                    // Waits a full timeout each round, so the total wait can approach twice the
                    // timeout before the check trips.
                    lock.wait(timeout);
                    if (System.currentTimeMillis() - start > timeout) {
                        return permits == 0;
                    }
                }
                catch (InterruptedException e) {
                    logger.info(e.getMessage());
                }
            }
            // Reached when the count drops to zero, possibly after a timeout check passed.
            return true;
        }
    }
}
