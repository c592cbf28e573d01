/*
 * Callbacks from a WorkerThread: onIdle when its queue runs empty, and onStart and onFinish around
 * each runnable.
 */
package norterex;

public interface RunnableListener {
    void onIdle();

    void onStart(Runnable runnable);

    void onFinish(Runnable runnable);
}
