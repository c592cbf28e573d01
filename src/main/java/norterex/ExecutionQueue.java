package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks one after the other on a background thread of its own. The callback is told when
 * each task starts and stops, and when the queue has run dry.
 */
public class ExecutionQueue {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.queue");

    @NotNull
    private final IdleCallback callback;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    @Nullable
    private Thread worker;
    private boolean running;

    public ExecutionQueue(@NotNull IdleCallback callback) {
        this.callback = callback;
    }

    /**
     * Queues the task, before all waiting tasks if first is set, and starts the worker unless
     * dispatch is false, in which case the task waits for the next {@link #dispatch()}.
     */
    public void enqueue(@NotNull Runnable task, boolean first, boolean dispatch) {
        synchronized (this) {
            if (first) {
                tasks.addFirst(task);
            } else {
                tasks.addLast(task);
            }
        }
        if (dispatch) {
            dispatch();
        }
    }

    /**
     * Starts the worker if tasks wait and none runs.
     */
    public synchronized void dispatch() {
        if (worker != null || tasks.isEmpty()) {
            return;
        }
        worker = new Thread(this::work, "Execution Queue");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Whether a task runs or waits.
     */
    public synchronized boolean isBusy() {
        return running || !tasks.isEmpty();
    }

    private void work() {
        while (true) {
            Runnable task;
            synchronized (this) {
                task = tasks.pollFirst();
                if (task == null) {
                    worker = null;
                    break;
                }
                running = true;
            }
            callback.onStart(task);
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                log.error("Task " + task + " failed", e);
            } finally {
                synchronized (this) {
                    running = false;
                }
                callback.onStop(task);
            }
        }
        callback.onIdle();
    }
}
