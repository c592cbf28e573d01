package norterex;

/**
 * A commit monitor.
 */
public interface CommitMonitor {
}
