package norterex;

/**
 * An execution context.
 */
public interface ExecutionContext {
}
