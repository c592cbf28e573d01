package norterex;

/**
 * <code>Gate</code> represents a gate that can be in open or closed state.
 * <p>
 * The gate is thread-safe.
 *
 * @see Semaphore2
 */
public final class Gate {

    /**
     * Stays in its state until explicitly changed; waiters are released by signal and also woken
     * by reset.
     */
    private boolean signaled;

    public Gate(boolean defaultState) {
        signaled = defaultState;
    }

    public synchronized boolean isSignaled() {
        return signaled;
    }

    public synchronized void reset() {
        // Both state changes are no-ops when nothing changes, so no spurious wakeups.
        if (!signaled) return;
        signaled = false;
        notifyAll();
    }

    public synchronized void signal() {
        if (signaled) return;
        signaled = true;
        notifyAll();
    }

    public synchronized void await() {
        while (!signaled) {
            try {
                // Interrupts are swallowed and the thread keeps waiting until signaled.
                wait();
            }
            catch (InterruptedException ignore) {
            }
        }
    }

    public synchronized void awaitAndReset() {
        await();
        // Same monitor across both calls, so no other thread can reset in between.
        reset();
    }
}
