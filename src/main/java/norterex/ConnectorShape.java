package norterex;

/**
 * How the path of a commit graph edge gets to a point: by a line, a curve into another lane or a
 * jump without a line, or an arrow drawn at the point.
 */
public enum ConnectorShape {
    ARROW_DOWN,
    ARROW_UP,
    LINE,
    CURVE,
    JUMP
}
