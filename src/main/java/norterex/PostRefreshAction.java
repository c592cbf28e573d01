package norterex;

/** A runnable, that is executed AFTER a refresh has finished. */
public interface PostRefreshAction {

    /**
     * The action to perform after the refresh has finished.
     */
    void run();

}
