package norterex;

/**
 * Operation guard.
 */
public class OperationGuard {
}
