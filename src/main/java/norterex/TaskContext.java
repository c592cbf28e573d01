package norterex;

/**
 * Task context.
 */
public interface TaskContext {
}
