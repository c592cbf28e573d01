package norterex;

/**
 * Task change listener.
 */
public interface TaskChangeListener {
}
