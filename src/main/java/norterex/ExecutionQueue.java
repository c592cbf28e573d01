package norterex;

/**
 * An execution queue.
 */
public class ExecutionQueue {
}
