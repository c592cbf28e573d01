/*
 * FIFO work queue served by one WorkerThread, which the constructor starts. enqueue appends under
 * the object lock and wakes the worker. The worker calls takeNext, which marks the fetched
 * runnable as current, and calls finishCurrent after running it, so isIdle reports work until the
 * runnable is done. dispose makes a waiting takeNext return null, which ends the thread once
 * nothing is pending. An enqueue after dispose throws or is ignored.
 */
package norterex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunnableQueue {
    private static final Logger2 logger = LoggerFactory.getLogger("q.runnableQueue");
    /**
     * Guarded by this object's lock, together with currentRunnable, disposed and counter.
     */
    private final List pendingRunnables = new LinkedList();
    private final WorkerThread thread;
    private final RunnableListener listener;
    private Runnable currentRunnable;
    private boolean disposed;
    /**
     * Count of finished runnables, used only in debug output.
     */
    private int counter;

    public RunnableQueue() {
        this(null);
    }

    public RunnableQueue(@Nullable RunnableListener listener) {
        this(listener, "WorkerThread");
    }

    public RunnableQueue(@Nullable RunnableListener listener, String name) {
        this.listener = listener;
        this.thread = new WorkerThread(name, this, listener);
        this.thread.start();
    }

    public boolean isIdle() {
        synchronized(this) {
            return this.currentRunnable == null && this.pendingRunnables.isEmpty();
        }
    }

    @Nullable
    final Runnable takeNext() {
        Runnable runnable;
        synchronized(this) {
            runnable = this.pollNext();
        }

        // The first poll found nothing, so the listener gets onIdle outside the lock before the
        // loop waits.
        if(runnable == null) {
            if(this.listener != null) {
                this.listener.onIdle();
            }

            synchronized(this) {
                // Polls again after each wake-up; pending work is still served after dispose.
                // Example: dispose with two runnables pending lets the next two calls return them,
                // and the third returns null.
                while(true) {
                    runnable = this.pollNext();
                    if(runnable != null) {
                        break;
                    }

                    if(this.disposed) {
                        return null;
                    }

                    try {
                        this.wait();
                    } catch(InterruptedException e) {
                        // An interrupt while waiting ends the worker's wait with an unchecked
                        // exception.
                        throw new RegistrationException(e);
                    }

                    if(this.disposed) {
                        return null;
                    }
                }
            }
        }

        return runnable;
    }

    public void enqueue(@NotNull Runnable runnable, boolean ignoreDuplicate, boolean ignoreIfDisposed) {
        synchronized(this) {
            Iterator iterator;
            Runnable run;
            if(this.disposed) {
                // With ignoreIfDisposed true, an enqueue after dispose is a silent no-op.
                if(!ignoreIfDisposed) {
                    throw new RegistrationException("already disposed");
                }
            } else {
                logger.debug("Adding runnable " + this.counter + " " + runnable + ".");
                logger.debug(" Pending runnables:");
                iterator = this.pendingRunnables.iterator();

                while(iterator.hasNext()) {
                    run = (Runnable) iterator.next();
                    logger.debug("  " + run);
                }

                // With ignoreDuplicate, a runnable equal to one still pending is dropped; the
                // runnable now running does not count.
                if(!ignoreDuplicate || !this.pendingRunnables.contains(runnable)) {
                    this.pendingRunnables.add(runnable);
                    this.notifyAll();
                    return;
                }

                logger.debug(" Ignoring runnable " + runnable);
            }

        }
    }

    public void dispose() {
        synchronized(this) {
            this.disposed = true;
            this.notifyAll();
        }
    }

    /**
     * Must follow each runnable that takeNext returned, or the next pollNext throws.
     */
    final void finishCurrent() {
        synchronized(this) {
            this.currentRunnable = null;
            ++this.counter;
        }
    }

    @Nullable
    private Runnable pollNext() {
        // Enforces one runnable at a time.
        if(this.currentRunnable != null) {
            throw new RegistrationException("method must only be called when no runnable is executed");
        } else if(this.pendingRunnables.isEmpty()) {
            logger.debug("no pending runnables");
            return null;
        } else {
            // Taking index 0 removes the oldest entry, which gives first-in first-out order.
            this.currentRunnable = (Runnable) this.pendingRunnables.remove(0);
            logger.debug("fetched next runnable " + this.currentRunnable);
            return this.currentRunnable;
        }
    }
}
