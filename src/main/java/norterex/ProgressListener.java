package norterex;

/**
 * Listener that can store some progress control information.<br>
 */
public interface ProgressListener extends CancelToken {

    /**
     * Shared listener that never reports cancellation and ignores every call.
     */
    ProgressListener NO_OP2 = new NoOpProgressListener();

    /**
     * Called when the task using this listener has finished.
     */
    void onFinished();

}
