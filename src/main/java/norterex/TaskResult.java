package norterex;

/**
 * Task result.
 */
public interface TaskResult {
}
