package norterex;

/**
 * Notified after a batch of idle tasks has run.
 */
public interface IdleListener {

    /**
     * Called on the executor thread while the listener list is locked.
     */
    void onIdle();

}
