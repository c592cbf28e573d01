package norterex;

/**
 * A connector point.
 */
public interface ConnectorPoint {
}
