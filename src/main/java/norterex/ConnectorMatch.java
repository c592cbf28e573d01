package norterex;

/**
 * A connector match.
 */
public class ConnectorMatch {
}
