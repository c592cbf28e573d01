package norterex;

/**
 * Operation context.
 */
public class OperationContext {
}
