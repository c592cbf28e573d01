package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An edge of the commit graph, from a child's node (the start) to one of its parents' nodes (the
 * end). The layout gives it a path of points, row by row, so their rows never decrease; the graph
 * painter draws it. An edge may run on in another edge's line (its anchor) after it joined it.
 */
public final class GraphEdge {
    private final GraphNode2 startNode;
    private final GraphNode2 endNode;
    private final List points = new ArrayList();
    private final DataHolder laneSlot = new DataHolder();
    // start nodes of the edges that joined this one, as retargeted since
    private final List joinedNodes = new ArrayList();
    private final Details details = new Details();
    private Integer startIndex;
    private Integer endIndex;
    private GraphEdge anchor;

    public GraphEdge(@NotNull GraphNode2 startNode, @NotNull GraphNode2 endNode) {
        this.startNode = startNode;
        this.endNode = endNode;
    }

    /**
     * The lane of the edge's last point, or the given lane while the edge has no points.
     */
    public static int getColumnAt(@NotNull GraphEdge edge, int defaultLane) {
        List points = edge.points;
        return points.isEmpty() ? defaultLane : ((ConnectorPoint)points.get(points.size() - 1)).getLane();
    }

    @NotNull
    public GraphNode2 getStartNode() {
        return this.startNode;
    }

    @NotNull
    public GraphNode2 getEndNode() {
        return this.endNode;
    }

    public Object getStartCommit() {
        return this.startNode.getCommit();
    }

    public Object getEndCommit() {
        return this.endNode.getCommit();
    }

    /**
     * The points of the path, in the order they are drawn.
     */
    public List getPoints() {
        return Collections.unmodifiableList(this.points);
    }

    /**
     * A straight line to the point.
     */
    public void addPoint(int row, int lane, ConnectorKind kind) {
        this.points.add(new ConnectorPoint(row, lane, kind, ConnectorShape.LINE));
    }

    /**
     * A curve from the last point to a point of a lower row in another lane.
     */
    public void addMovePoint(int row, int lane, ConnectorKind kind) {
        this.points.add(new ConnectorPoint(row, lane, kind, ConnectorShape.CURVE));
    }

    /**
     * Ends the drawn line at the point with a downward arrow: the edge goes on further down.
     */
    public void addStopPoint(int row, int lane, ConnectorKind kind) {
        this.points.add(new ConnectorPoint(row, lane, kind, ConnectorShape.ARROW_DOWN));
    }

    /**
     * Goes on from the point without a line to it, where the edge shows again.
     */
    public void addArrowPoint(int row, int lane, ConnectorKind kind) {
        this.points.add(new ConnectorPoint(row, lane, kind, ConnectorShape.JUMP));
    }

    /**
     * An upward arrow at the point, where the edge shows again after a gap.
     */
    public void addArrowEndPoint(int row, int lane, ConnectorKind kind) {
        this.points.add(new ConnectorPoint(row, lane, kind, ConnectorShape.ARROW_UP));
    }

    /**
     * Ends a layout row: a straight point of the last two rows that repeats the position of the
     * point before it draws nothing, so it is dropped.
     */
    public void finish() {
        if (this.points.isEmpty()) {
            return;
        }

        int lastRow = ((ConnectorPoint)this.points.get(this.points.size() - 1)).getRow();
        for (int i = this.points.size() - 1; i > 0 && ((ConnectorPoint)this.points.get(i)).getRow() >= lastRow - 1; --i) {
            ConnectorPoint point = (ConnectorPoint)this.points.get(i);
            ConnectorPoint previous = (ConnectorPoint)this.points.get(i - 1);
            if (point.getShape() == ConnectorShape.LINE && point.getRow() == previous.getRow() && point.getLane() == previous.getLane()) {
                this.points.remove(i);
            }
        }
    }

    /**
     * The first row of the edge that the layout handles as placed, or null.
     */
    @Nullable
    public Integer getStartIndex() {
        return this.startIndex;
    }

    public void setStartIndex(@Nullable Integer startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * The row at which the edge is taken up again before its end node, or null.
     */
    @Nullable
    public Integer getEndIndex() {
        return this.endIndex;
    }

    public void setEndIndex(@Nullable Integer endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * The edge whose line this edge runs on in, once it joined it; null before.
     */
    @Nullable
    public GraphEdge getAnchor() {
        return this.anchor;
    }

    /**
     * Joins this edge to the line of the other edge, which goes on to the same end node, after the
     * given row; the other edge counts this edge's start node among the nodes joined to it.
     */
    public void linkTo(int row, @NotNull GraphEdge anchor) {
        this.anchor = anchor;
        anchor.joinedNodes.add(this.startNode);
    }

    /**
     * Moves a join of another edge from one node to another.
     */
    public void retarget(@NotNull GraphNode2 from, @NotNull GraphNode2 to) {
        int index = this.joinedNodes.indexOf(from);
        if (index >= 0) {
            this.joinedNodes.set(index, to);
        }
    }

    /**
     * The lane value a color scheme gives the edge.
     */
    @NotNull
    public DataHolder getLaneSlot() {
        return this.laneSlot;
    }

    @NotNull
    public Details getDetails() {
        return this.details;
    }

    /**
     * The largest lane of the edge's points in the node's row, or -1 if it has none there.
     */
    public int rowExtentFrom(@NotNull GraphNode2 node) {
        int extent = -1;
        for (int i = this.points.size() - 1; i >= 0; --i) {
            ConnectorPoint point = (ConnectorPoint)this.points.get(i);
            if (point.getRow() < node.getColumn()) {
                break;
            }

            if (point.getRow() == node.getColumn()) {
                extent = Math.max(extent, point.getLane());
            }
        }

        return extent;
    }

    /**
     * The lane of the edge in the node's row: of its first point there for FORWARD, else of its
     * last one. Without a point there, an edge leaves its start node in the node's lane; otherwise
     * -1.
     */
    public int getLane(@NotNull GraphNode2 node, @NotNull ConnectorKind kind) {
        Integer lane = null;
        for (ConnectorPoint point : (List<ConnectorPoint>)this.points) {
            if (point.getRow() > node.getColumn()) {
                break;
            }

            if (point.getRow() == node.getColumn() && (lane == null || kind != ConnectorKind.FORWARD)) {
                lane = point.getLane();
            }
        }

        if (lane != null) {
            return lane;
        }

        return node == this.startNode ? node.getIndex() : -1;
    }

    /**
     * The arrow the edge has in the node's row, or null.
     */
    @Nullable
    public ConnectorShape shapeFor(@NotNull GraphNode2 node) {
        for (ConnectorPoint point : (List<ConnectorPoint>)this.points) {
            if (point.getRow() > node.getColumn()) {
                break;
            }

            ConnectorShape shape = point.getShape();
            if (point.getRow() == node.getColumn() && (shape == ConnectorShape.ARROW_UP || shape == ConnectorShape.ARROW_DOWN)) {
                return shape;
            }
        }

        return null;
    }

    /**
     * Hands the sink the part of the path that crosses the node's row: the segments between
     * points on both sides of or in that row, and the arrows in it. The path begins at the start
     * node.
     */
    public void collectPaint(@NotNull GraphNode2 node, @NotNull Projector projector, @NotNull PathSink sink) {
        int row = node.getColumn();
        sink.begin(this, Collections.unmodifiableList(this.joinedNodes));
        int lastRow = this.startNode.getColumn();
        int lastLane = this.startNode.getIndex();
        ConnectorKind lastKind = ConnectorKind.DEPARTURE;
        boolean drawing = false;
        for (ConnectorPoint point : (List<ConnectorPoint>)this.points) {
            ConnectorShape shape = point.getShape();
            if (shape == ConnectorShape.ARROW_UP || shape == ConnectorShape.ARROW_DOWN) {
                if (point.getRow() == row) {
                    sink.addSegment(point, projector);
                }
                continue;
            }

            if (shape != ConnectorShape.JUMP && Math.min(lastRow, point.getRow()) <= row && Math.max(lastRow, point.getRow()) >= row) {
                if (!drawing) {
                    Point start = projector.toPoint(lastRow, lastLane, lastKind);
                    sink.moveTo(start.x, start.y);
                    drawing = true;
                }

                sink.addSegment(point, projector);
            } else {
                drawing = false;
            }

            lastRow = point.getRow();
            lastLane = point.getLane();
            lastKind = point.getKind();
            // later segments lie below the row
            if (lastRow > row) {
                break;
            }
        }
    }

    /**
     * The order of the edge among the edges of its start node, by which edges are sorted.
     */
    public static final class Details {
        private int order;

        public int getOrder() {
            return this.order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
