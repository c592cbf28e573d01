package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the rows and lanes of the commit graph into pixels of the row of one node, whose cell for
 * lane 0 starts at the origin; a point lies in the middle of its cell.
 */
public final class Projector {
    private final GraphNode2 node;
    private final int laneWidth;
    private final int rowHeight;
    private final int originX;
    private final int originY;

    public Projector(@NotNull GraphNode2 node, int laneWidth, int rowHeight, int originX, int originY) {
        this.node = node;
        this.laneWidth = laneWidth;
        this.rowHeight = rowHeight;
        this.originX = originX;
        this.originY = originY;
    }

    public int getLaneWidth() {
        return this.laneWidth;
    }

    /**
     * Every kind of point lies in the middle of its cell.
     */
    @NotNull
    public Point toPoint(int row, int lane, @NotNull ConnectorKind kind) {
        return new Point(this.originX + lane * this.laneWidth + this.laneWidth / 2, this.originY + (row - this.node.getColumn()) * this.rowHeight + this.rowHeight / 2);
    }
}
