package norterex;

/**
 * A background operation, as used by OperationTracker.
 */
public class BackgroundOperation {
}
