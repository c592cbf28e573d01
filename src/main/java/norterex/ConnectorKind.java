package norterex;

/**
 * What a point of an edge of the commit graph stands for: the ends of an edge, where it arrives
 * at or departs from a node, the direction of a segment, and which end of an edge a node is.
 */
public enum ConnectorKind {
    /**
     * The first point of an edge.
     */
    START,
    /**
     * The last point of an edge.
     */
    END,
    /**
     * A point where an edge arrives at a node.
     */
    ARRIVAL,
    /**
     * A point where an edge departs from a node.
     */
    DEPARTURE,
    /**
     * A point that ends a segment across the columns.
     */
    HORIZONTAL,
    /**
     * A point that ends a segment along a column.
     */
    VERTICAL,
    /**
     * The end of an edge at the child, which the edge leaves towards its parent.
     */
    FORWARD,
    /**
     * The end of an edge at the parent.
     */
    PARENT
}
