package norterex;

/**
 * A runnable that has a name.
 */
public interface NamedRunnable extends Runnable {
	String getName();
}
