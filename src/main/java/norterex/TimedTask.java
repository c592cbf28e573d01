package norterex;

/**
 * Base of every timed task.
 */
public abstract class TimedTask {
}
