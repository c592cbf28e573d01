package norterex;

/**
 * A detached reset task.
 */
public interface DetachedResetTask {
}
