package norterex;

/**
 * Base of every ui task.
 */
public abstract class UiTask {
}
