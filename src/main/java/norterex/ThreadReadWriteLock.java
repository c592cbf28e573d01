/*
 * Reentrant read-write lock keyed by thread. readHolds maps each reading thread to its hold count
 * and is the monitor that lock and unlock calls synchronize and wait on; writer and writeDepth
 * track the one reentrant writer, and waitingWriters counts threads blocked in lockWrite. New
 * readers wait while another thread writes or any writer waits, so queued writers are not starved,
 * and the writer itself may take read holds. A reading thread cannot take the write lock, and must
 * drop its reads before releasing the write lock.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

public final class ThreadReadWriteLock {
    private final Map readHolds = new HashMap();

    private int waitingWriters;

    private int writeDepth;

    private Thread writer;

    public void lockRead() {
        Thread thread = Thread.currentThread();

        synchronized (readHolds) {
            // Whenever a read lock is requested by the thread that holds the
            // write lock, it is granted immediately.

            while (!canRead(thread)) {
                try {
                    // Woken by the notifyAll in unlock and lockWrite calls; the loop rechecks
                    // because the condition may still fail.
                    readHolds.wait();
                } catch (InterruptedException ignored) {
                    // interrupts are ignored, keep waiting
                }
            }

            Integer holds = (Integer) readHolds.get(thread);
            // Counts reentrant holds: a second lockRead by the same thread stores 2, which takes
            // two unlockRead calls to clear.
            readHolds.put(thread, (holds != null) ? (holds.intValue() + 1) : 1);
        }
    }

    public void unlockRead() {
        Thread thread = Thread.currentThread();

        synchronized (readHolds) {
            Integer holds = (Integer) readHolds.get(thread);

            if (holds == null) {
                String threadDescr = Debug.describeThread(thread);
                throw new RegistrationException(threadDescr + " does not hold read lock");
            }

            if (holds > 1) {
                readHolds.put(thread, holds - 1);
            } else {
                readHolds.remove(thread);
            }

            readHolds.notifyAll();
        }
    }

    public void lockWrite() {
        Thread thread = Thread.currentThread();

        synchronized (readHolds) {
            Object kind = readHolds.get(thread);
            // Refused instead of waited for: this thread's own read hold keeps readHolds
            // non-empty, so canWrite could never pass.
            if (kind != null) {
                String threadDescr = Debug.describeThread(thread);
                throw new RegistrationException(threadDescr + " already has read access - write access is denied");
            }

            // Raised before waiting, so canRead blocks new readers while this writer is queued.
            waitingWriters++;

            try {
                while (!canWrite(thread)) {
                    try {
                        readHolds.wait();
                    } catch (InterruptedException ignored) {
                        // interrupts are ignored, keep waiting
                    }
                }

                writeDepth++;
                writer = thread;
            }

            finally {
                // Runs once the wait loop ends; notifyAll lets readers blocked only by this
                // waiting count recheck.
                waitingWriters--;

                readHolds.notifyAll();
            }
        }
    }

    public void unlockWrite() {
        Thread thread = Thread.currentThread();

        synchronized (readHolds) {
            Object kind = readHolds.get(thread);
            if (kind != null) {
                String threadDescr = Debug.describeThread(thread);
                throw new RegistrationException(threadDescr + " still holds a read access");
            }

            if (writer != thread) {
                String threadDescr = Debug.describeThread(thread);
                throw new RegistrationException(threadDescr + " does not hold the write lock");
            }

            // Two nested lockWrite calls give depth 2; only the second unlockWrite clears writer
            // and lets other threads in.
            --writeDepth;

            if (writeDepth == 0) {
                // the outermost write lock has been released
                writer = null;
            }

            readHolds.notifyAll();
        }
    }

    public synchronized void assertWriteLocked() {
        Assertions.check(Thread.currentThread() == writer);
    }

    private boolean canRead(Thread thread) {
        // A thread that already holds the write lock or a read hold re-enters even while writers
        // wait, since making it wait would deadlock it against itself.
        if (writer == thread || readHolds.containsKey(thread)) {
            return true;
        }

        // In order to avoid writer starvation, block read request
        // as long as there are waiting writers.
        // In order to avoid read lock loss, read request always
        // passes a owned write lock
        return (writer == null) && (waitingWriters == 0);
    }

    private boolean canWrite(Thread thread) {
        if (writer == thread) {
            return true;
        }

        if (writer != null) {
            return false;
        }

        return readHolds.isEmpty();
    }
}
