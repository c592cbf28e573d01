package norterex;

/**
 * The kinds of connector shapes.
 */
public enum ConnectorShape {
    ARROW_DOWN,
    ARROW_UP
}
