package norterex;

/**
 * Base of every throttled task.
 */
public abstract class ThrottledTask {
}
