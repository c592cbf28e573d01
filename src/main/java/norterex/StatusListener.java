package norterex;

/**
 * Status listener.
 */
public interface StatusListener extends ProgressMonitor3 {
}
