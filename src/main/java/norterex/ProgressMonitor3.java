package norterex;

/**
 * Lets a running scan poll for cancellation.
 */
public interface ProgressMonitor3 {

    /**
     * This instance is never cancelled.
     */
    ProgressMonitor3 DUMMY = () -> false;

    boolean isCancelled();
}
