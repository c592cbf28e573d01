package norterex;

/**
 * A detached push task.
 */
public interface DetachedPushTask {
}
