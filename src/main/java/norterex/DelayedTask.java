package norterex;

/**
 * A delayed task.
 */
public abstract class DelayedTask {
}
