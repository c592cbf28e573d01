package norterex;

/**
 * Named runnable.
 */
public interface NamedRunnable {
}
