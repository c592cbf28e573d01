package norterex;

/**
 * Queued diff executor.
 */
public class QueuedDiffExecutor {
}
