package norterex;

/**
 * A compare connector.
 */
public class CompareConnector {
}
