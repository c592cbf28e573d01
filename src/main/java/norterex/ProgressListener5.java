package norterex;

/**
 * Listener that is told about progress.
 */
public class ProgressListener5 {
}
