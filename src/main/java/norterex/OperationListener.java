package norterex;

/**
 * Listener that is told about operation.
 */
public interface OperationListener {
}
