package norterex;

/**
 * Base of the tasks that read from one stream or channel until it ends; run on a background thread.
 */
public abstract class AbstractLineReader implements Runnable {
}
