/*
 * Runnable for one task of SerialTaskQueue. run checks that it is the queue's current runner and
 * executes the task with a ToggleLatch as its CancelToken. On every exit, whether normal,
 * cancelled or thrown, it hands over under the queue lock: current becomes null, or a new runner
 * for the oldest pending task becomes current and is executed. cancel completes that latch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SerialTaskRunner implements Runnable {
    final BackgroundTask task;
    final SerialTaskQueue queue;
    private final ToggleLatch context;

    private SerialTaskRunner(SerialTaskQueue queue, @NotNull BackgroundTask task) {
        this.queue = queue;
        this.context = ToggleLatch.create(true);
        this.task = task;
    }

    public void run() {
        synchronized(this.queue) {
            Assertions.check(this.queue.current == this);
        }

        try {
            // Checks the token before execute runs; a TaskCancelledException from this check takes
            // the same hand-over path.
            TaskCancelledException.throwIfCancelled(this.context);
            this.task.execute(this.context);
        } catch(TaskCancelledException e) {
            synchronized(this.queue) {
                Assertions.check(this.queue.current == this);
                if(this.queue.pending.isEmpty()) {
                    this.queue.current = null;
                } else {
                    // The oldest queued task runs next, which keeps submission order.
                    this.queue.current = new SerialTaskRunner(this.queue, (BackgroundTask) this.queue.pending.remove(0));
                    this.queue.executor.execute(this.queue.current);
                }

                return;
            }
        } catch(Throwable e) {
            synchronized(this.queue) {
                Assertions.check(this.queue.current == this);
                if(this.queue.pending.isEmpty()) {
                    this.queue.current = null;
                } else {
                    this.queue.current = new SerialTaskRunner(this.queue, (BackgroundTask) this.queue.pending.remove(0));
                    this.queue.executor.execute(this.queue.current);
                }
            }
            throw e;
        }

        synchronized(this.queue) {
            Assertions.check(this.queue.current == this);
            if(this.queue.pending.isEmpty()) {
                this.queue.current = null;
            } else {
                this.queue.current = new SerialTaskRunner(this.queue, (BackgroundTask) this.queue.pending.remove(0));
                this.queue.executor.execute(this.queue.current);
            }

        }

    }

    public void cancel() {
        Assertions.check(BackgroundTask.isActive(this.task));
        // With debug logging on, the Exception only records the stack of the cancel call.
        if(SerialTaskQueue.logger.isDebugEnabled()) {
            SerialTaskQueue.logger.debug("Stopping", new Exception());
        }

        this.context.complete();
    }

    /**
     * The marker is ignored; this only delegates to the private constructor.
     */
    SerialTaskRunner(SerialTaskQueue queue, BackgroundTask task, SerialTaskMarker marker) {
        this(queue, task);
    }
}
