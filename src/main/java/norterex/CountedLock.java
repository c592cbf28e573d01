/*
 * Counts nested lock calls and runs a callback only when nothing holds the lock. tryRelease runs
 * the callback at once if the count is zero; otherwise it marks the lock dirty, and the release
 * that brings the count back to zero runs the callback then. UnlockListeners are held through weak
 * references and are told when the count goes from 0 to 1 and after each release that reaches
 * zero. For example, lock(), then tryRelease() only sets dirty, then release() drops the count to
 * 0, runs the callback and notifies listeners.
 */
package norterex;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Locker blocks some code execution for a while and fires when the code becomes unblocked
 */
public class CountedLock {
    private final Runnable callback;
    private List listeners;
    private int lockCount;
    private boolean dirty;

    public CountedLock() {
        this(null);
    }

    public CountedLock(final Runnable callback) {
        this.callback = callback;
    }

    /**
     * Returns true when the callback ran now, and false when it was deferred to the last release.
     */
    public final synchronized boolean tryRelease() {
        if (lockCount == 0) {
            unlockAndRun();
            return true;
        }
        else {
            dirty = true;
            return false;
        }
    }

    public final synchronized boolean isDirty() {
        return dirty;
    }

    public final synchronized void lock() {
        lockCount++;
        if (lockCount == 1) {
            notifyListeners();
        }
    }

    /**
     * Returns false while other lock calls are still outstanding; the dirty check comes before
     * notifying, so listeners see the state after the callback.
     */
    public final synchronized boolean release() {
        final boolean released = decrementLock();
        if (!released) return false;
        if (isDirty()) {
            unlockAndRun();
        }
        notifyListeners();
        return true;
    }

    protected void runCallback() {
        if (callback != null) callback.run();
    }

    private void notifyListeners() {
        if (listeners == null) return;
        // Iterates over a copy because dead references are removed from listeners during the loop
        // and a listener may change the list while it runs.
        final List copy = new ArrayList(listeners);
        for (final Iterator each = copy.iterator(); each.hasNext();) {
            final WeakReference reference = (WeakReference) each.next();
            final UnlockListener listener = (UnlockListener) reference.get();
            if (listener == null) {
                listeners.remove(reference);
            }
            else listener.onUnlocked();
        }
    }

    /**
     * Returns true once the count reaches zero.
     */
    private boolean decrementLock() {
        if (lockCount == 0) {
            Assertions.error("Lock too much opened!");
            return true;
        }
        lockCount--;
        return lockCount <= 0;
    }

    /**
     * Holds the lock while the callback runs, so a tryRelease from inside the callback only sets
     * dirty; dirty is cleared afterwards, so such a request does not run the callback a second
     * time.
     */
    private void unlockAndRun() {
        lock();
        try {
            runCallback();
        }
        finally {
            decrementLock();
            dirty = false;
        }
    }
}
