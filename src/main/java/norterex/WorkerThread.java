/*
 * Thread that serves one RunnableQueue. It loops taking runnables and runs each with listener
 * callbacks around it, and it exits when takeNext returns null after dispose. An error from a
 * runnable is logged and reported, and the loop goes on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WorkerThread extends Thread {
    private static final Logger2 logger = LoggerFactory.getLogger("q.workerThread");
    /**
     * Name suffix counter shared by all instances: the first thread made with infix X is named
     * X-1, the next X-2.
     */
    private static int threadCount = 1;
    private final RunnableQueue queue;
    private final RunnableListener listener;

    public WorkerThread(String nameInfix, @NotNull RunnableQueue queue, @Nullable RunnableListener listener) {
        super(nameInfix + "-" + threadCount++);
        this.listener = listener;
        this.queue = queue;
        // 2 lies between Thread.MIN_PRIORITY (1) and NORM_PRIORITY (5).
        this.setPriority(2);
    }

    public void run() {
        while(true) {
            logger.debug("Waiting for runnable");
            Runnable runnable = this.queue.takeNext();
            if(runnable == null) {
                logger.debug("Thread finished");
                return;
            }

            if(this.listener != null) {
                this.listener.onStart(runnable);
            }

            logger.debug("Start processing runnable " + Debug.toDebugString(runnable));

            try {
                try {
                    runnable.run();
                    logger.debug("Runnable processed");
                } finally {
                    // finishCurrent runs even when the runnable throws, so takeNext can fetch the
                    // next one without failing.
                    this.queue.finishCurrent();
                    if(this.listener != null) {
                        this.listener.onFinish(runnable);
                    }

                }
            } catch(Throwable throwable) {
                logger.error("Error processing runnable", throwable);
                Assertions.exception(throwable);
            }
        }
    }
}
