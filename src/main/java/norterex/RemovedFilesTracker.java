package norterex;

/**
 * Removed files tracker.
 */
public class RemovedFilesTracker {
}
