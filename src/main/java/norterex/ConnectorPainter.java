package norterex;

/**
 * A connector painter.
 */
public class ConnectorPainter {
}
