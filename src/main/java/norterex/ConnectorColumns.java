/*
 * Tracks which graph connectors occupy which column while a log graph is laid out row by row
 * around one commit node. create seeds the columns from the node's unanchored incoming connectors,
 * each at the lane of its last point, and keeps a snapshot of that starting state apart from the
 * working list. Callers then stop, start, move and compact connectors, which edits the working
 * list, and extend or finish the live ones, which appends points to each connector. A null entry
 * marks a free column, and a connector's position in the list is its column.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConnectorColumns {
    /**
     * Debug messages below are built only when this logger has debug enabled, so the string
     * concatenation costs nothing otherwise.
     */
    private static final Logger2 log = LoggerFactory.getLogger("sc.vcs.loggraph.layout");

    // null means the column is free to use
    private final List originalColumns;
    /**
     * Working copy that every mutating method edits; originalColumns keeps the state from create,
     * so tryJoin can still find a connector that was present then even after it has been stopped.
     */
    private final ArrayList columns;
    private final GraphNode2 commit;
    /**
     * When true, placeNewConnector appends each fork at the far right instead of placing it beside
     * its sibling.
     */
    private final boolean forkRightMost;
    /**
     * When true, several connectors may share an end node and a connector may end at a node
     * another one starts from; getConnectors requires it.
     */
    private final boolean preserveUntilFork;

    /**
     * Anchored connectors are skipped, and a connector with no points throws
     * RegistrationException. Example: lanes 2 and 0 give [c0, null, c2] after padding. The
     * assertions allow at most one connector per lane and, unless preserveUntilFork, distinct end
     * nodes.
     */
    public static ConnectorColumns create(GraphNode2 node, boolean forkRightMost, boolean preserveUntilFork) {
        ArrayList columns = new ArrayList();
        HashSet endNodes = new HashSet();
        Iterator iterator = node.getIncoming().iterator();

        while(iterator.hasNext()) {
            GraphEdge connector = (GraphEdge)iterator.next();
            if (connector.getAnchor() != null) {
                continue;
            }

            List points = connector.getPoints();
            if (points.size() <= 0) {
                throw new RegistrationException();
            }

            int column = ((ConnectorPoint)points.get(points.size() - 1)).getLane();

            while(columns.size() <= column) {
                columns.add((Object)null);
            }

            Assertions.check(endNodes.add(connector.getEndNode()) || preserveUntilFork);
            Assertions.check((GraphEdge)columns.get(column) == null);
            columns.set(column, connector);
        }

        return new ConnectorColumns(columns, node, forkRightMost, preserveUntilFork);
    }

    private ConnectorColumns(List columns, GraphNode2 commit, boolean forkRightMost, boolean preserveUntilFork) {
        this.commit = commit;
        this.originalColumns = new ArrayList(columns);
        this.columns = new ArrayList(columns);
        this.forkRightMost = forkRightMost;
        this.preserveUntilFork = preserveUntilFork;
    }

    public boolean isPreserveUntilFork() {
        return this.preserveUntilFork;
    }

    public List<GraphEdge> getColumns(boolean includeFree) {
        return includeFree ? new ArrayList(this.columns) : withoutNulls(this.columns);
    }

    /**
     * Frees the connector's column without shifting the others; the connector must be present.
     * When it does not end at this commit and addEndPoints is set, a horizontal point and a stop
     * point are added in the column it had at its start node, at commit.getColumn(), the same
     * value extendConnectors checks point rows against.
     */
    public void stopConnector(@NotNull GraphEdge connector, boolean addEndPoints) {
        if (connector == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Stopping connector " + connector);
            }

            int index = this.columns.indexOf(connector);
            Assertions.check(index >= 0);
            this.columns.set(index, (Object)null);
            if (connector.getEndNode() != this.commit && addEndPoints) {
                int startColumn = Assertions.checkNotNull(GraphEdge.getColumnAt(connector, connector.getStartNode().getIndex()));
                int current = this.commit.getColumn();
                connector.addPoint(current, startColumn, ConnectorKind.HORIZONTAL);
                connector.addStopPoint(current, startColumn, ConnectorKind.HORIZONTAL);
            }
        }
    }

    /**
     * Columns past the end count as taken, not free.
     */
    public boolean isColumnFree(int column) {
        return column < this.columns.size() && this.columns.get(column) == null;
    }

    public void freeFirstColumn(int column) {
        if (log.isDebugEnabled()) {
            log.debug("Free first column");
        }

        // Nothing changes if the column exists and is free. Otherwise a free slot is inserted
        // there and insertAt drops the next free slot to the right, so the width grows only when
        // none exists. Example: [A, B, null] with column 1 becomes [A, null, B]. The column must
        // not exceed the current size, since List.add would throw.
        if (this.columns.size() > column && (GraphEdge)this.columns.get(column) == null) {
            return;
        }

        this.insertAt((GraphEdge)null, column);
    }

    public GraphEdge startConnector(@NotNull GraphEdge connector, @Nullable Integer column) {
        if (connector == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Starting connector " + connector);
            }

            // Outside preserveUntilFork no connector may already end at the start node. Cases in
            // order: a sibling starting from the same node puts the new one beside it as a fork;
            // else it tries to take over the column of a connector that ended at that node in the
            // original snapshot; else it goes to the requested column or the first free one. The
            // argument is returned in every case.
            Assertions.check(findByEnd(connector.getStartNode(), this.columns) == null || this.preserveUntilFork);
            if (findByStart(connector.getStartNode(), this.columns) != null) {
                this.placeNewConnector(connector);
                return connector;
            } else {
                GraphEdge joined = findByEnd(connector.getStartNode(), this.originalColumns);
                if (joined != null && this.tryJoin(connector, joined, column)) {
                    return connector;
                } else {
                    this.placeConnector(connector, column);
                    return connector;
                }
            }
        }
    }

    public void moveConnector(@NotNull GraphEdge connector, @NotNull Integer column, boolean reuseFreeColumn) {
        if (connector == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (column == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            int target = column;
            // When the target exists, is free and reuseFreeColumn is set, only the old slot is
            // cleared, so other columns keep their positions. Otherwise the connector is removed,
            // shifting every later column one to the left, and column is then read against that
            // shorter list.
            if (target < this.columns.size() && this.columns.get(target) == null && reuseFreeColumn) {
                int index = this.columns.indexOf(connector);
                Assertions.check(index >= 0);
                this.columns.set(index, (Object)null);
            } else {
                Assertions.check(this.columns.remove(connector));
            }

            this.placeConnector(connector, column);
        }
    }

    // Removes runs of free columns longer than maxGap; once a run was removed, every later run
    // is removed as well. Trailing free columns are always dropped.
    public void compactColumns(@Nullable Integer keepColumn, int maxGap) {
        if (log.isDebugEnabled()) {
            log.debug("Compacting columns");
        }

        boolean removing = false;
        int gapLength = 0;
        int gapStart = -1;

        int index;
        // The loop stops before the last entry and leaves trailing free columns to the second
        // pass. A free keepColumn is not counted and breaks a run. Example with maxGap 1: [A,
        // null, null, B] reaches a run of two at index 2, so removal restarts at gapStart 1 and
        // deletes both free entries, giving [A, B].
        for(index = 0; index < this.columns.size() - 1; ++index) {
            if ((GraphEdge)this.columns.get(index) == null && (keepColumn == null || keepColumn != index)) {
                if (gapLength == 0) {
                    gapStart = index;
                }

                ++gapLength;
                if (removing || gapLength > maxGap) {
                    // Removing in place from gapStart means the loop's increment resumes just
                    // after the entry that ended the run.
                    index = gapStart;
                    removing = true;

                    while(index < this.columns.size()) {
                        if (this.columns.get(index) != null) {
                            break;
                        }

                        this.columns.remove(index);
                    }

                    gapLength = 0;
                    gapStart = -1;
                }
            } else {
                gapLength = 0;
            }
        }

        // Scans from the end, removing free columns up to the first connector; an all-free list
        // ends up empty.
        index = this.columns.size();

        while(index > 0) {
            --index;
            if (this.columns.get(index) != null) {
                return;
            }

            this.columns.remove(index);
        }

    }

    @Nullable
    public GraphEdge findConnector(@NotNull GraphNode2 endNode) {
        if (endNode == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return findByEnd(endNode, this.columns);
        }
    }

    @NotNull
    public List getConnectors(GraphNode2 endNode) {
        // Requires preserveUntilFork, the mode that lets several connectors share an end node;
        // matches are returned in column order.
        Assertions.check(this.preserveUntilFork);
        ArrayList connectors = new ArrayList();

        for (GraphEdge connector : (List<GraphEdge>) this.columns)
            if (connector != null) {
                if (connector.getEndNode() == endNode)
                    connectors.add(connector);
            }
        if (connectors == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return connectors;
        }
    }

    @Nullable
    public Integer indexOf(@NotNull GraphEdge connector) {
        // Compares by identity and returns null when the connector is absent, unlike
        // stopConnector, which asserts its presence.
        if (connector == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            int size = this.columns.size();

            for(int index = 0; index < size; ++index) {
                if ((GraphEdge)this.columns.get(index) == connector) {
                    return index;
                }
            }

            return null;
        }
    }

    public void extendConnectors() {
        if (log.isDebugEnabled()) {
            log.debug("Extend connectors for " + this.commit.getCommit());
        }

        // Each live connector gets the point for the next row, commit.getColumn() + 1, chosen from
        // three cases.
        int size = this.columns.size();

        for(int column = 0; column < size; ++column) {
            GraphEdge connector = (GraphEdge)this.columns.get(column);
            if (connector != null) {
                int startColumn = GraphEdge.getColumnAt(connector, connector.getStartNode().getIndex());
                List points = connector.getPoints();
                int current = this.commit.getColumn();
                int next = current + 1;
                // A connector whose last point lies above the current row, or already has the
                // down-arrow shape, continues as an arrow in its column.
                if (endsBefore(points, current)) {
                    connector.addArrowPoint(next, column, ConnectorKind.VERTICAL);
                    connector.addArrowEndPoint(next, column, ConnectorKind.VERTICAL);
                } else if (startColumn == column) {
                    connector.addPoint(next, column, ConnectorKind.VERTICAL);
                } else {
                    // Moved away from its start column: the last point must be on the current row,
                    // and after a vertical one a horizontal point in startColumn is added before
                    // the move point into the new column.
                    if (points.size() > 0) {
                        ConnectorPoint lastPoint = (ConnectorPoint)points.get(points.size() - 1);
                        Assertions.check(lastPoint.getRow() == current);
                        if (lastPoint.getKind() == ConnectorKind.VERTICAL) {
                            connector.addPoint(current, startColumn, ConnectorKind.HORIZONTAL);
                        }
                    }

                    connector.addMovePoint(next, column, ConnectorKind.VERTICAL);
                }
            }
        }

    }

    /**
     * Calls finish on each live connector; free columns are skipped.
     */
    public void finishConnectors() {
        Iterator iterator = this.columns.iterator();

        while(iterator.hasNext()) {
            GraphEdge connector = (GraphEdge)iterator.next();
            if (connector == null) {
                continue;
            }

            connector.finish();
        }

    }

    private int placeConnector(@NotNull GraphEdge connector, @Nullable Integer column) {
        if (connector == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (column != null) {
            Assertions.check(column < 1000);
            int target = column;

            while(target >= this.columns.size()) {
                this.columns.add(null);
            }

            if (this.columns.get(target) == null) {
                this.columns.set(target, connector);
            } else {
                this.insertAt(connector, target);
            }

            return target;
        } else {
            int size = this.columns.size();

            for(int index = 0; index < size; ++index) {
                if ((GraphEdge)this.columns.get(index) == null) {
                    this.columns.set(index, connector);
                    return index;
                }
            }

            this.columns.add(connector);
            return this.columns.size() - 1;
        }
    }

    private boolean tryJoin(GraphEdge connector, GraphEdge joined, @Nullable Integer column) {
        // joinedColumn is the joined connector's column at its start node. The join fails when
        // that column is past the end, or when no column was requested and it is occupied. With a
        // requested column the connector is inserted there, capped at the current size, whatever
        // joinedColumn holds.
        int joinedColumn = GraphEdge.getColumnAt(joined, joined.getStartNode().getIndex());
        if (joinedColumn < this.columns.size()) {
            GraphEdge current = (GraphEdge)this.columns.get(joinedColumn);
            if (column == null && current == null) {
                this.columns.set(joinedColumn, connector);
                return true;
            }

            if (column != null) {
                this.insertAt(connector, Math.min(column, this.columns.size()));
                return true;
            }
        }

        return false;
    }

    // Places the connector beside another connector that starts at the same node.
    private int placeNewConnector(GraphEdge connector) {
        // With forkRightMost the fork goes to the end of the list in every case.
        if (this.forkRightMost) {
            this.columns.add(connector);
            return this.columns.size() - 1;
        } else {
            int size = this.columns.size();

            int index;
            GraphEdge other;
            // Scanning from the right picks the rightmost sibling with the same start node.
            // Preference: free slot to its left, free slot to its right, insertion to its right
            // when that neighbour started at or left of that column, else append.
            for(index = size - 1; index >= 0; --index) {
                other = (GraphEdge)this.columns.get(index);
                if (other != null && other.getStartNode() == connector.getStartNode()) {
                    if (index > 0 && this.columns.get(index - 1) == null) {
                        this.columns.set(index - 1, connector);
                        return index - 1;
                    }

                    if (index < size - 1) {
                        other = (GraphEdge)this.columns.get(index + 1);
                        if (other == null) {
                            this.columns.set(index + 1, connector);
                            return index + 1;
                        }

                        if (GraphEdge.getColumnAt(other, other.getStartNode().getIndex()) <= index + 1) {
                            this.insertAt(connector, index + 1);
                            return index + 1;
                        }
                    }

                    this.columns.add(connector);
                    return this.columns.size() - 1;
                }
            }

            // Reached only when no sibling is present; startConnector calls this method only after
            // findByStart found one in the same list.
            throw new RegistrationException();
        }
    }

    // Inserts at the given column and removes the next free column to the right, if any.
    private void insertAt(@Nullable GraphEdge connector, int column) {
        // Example: inserting X at 1 into [A, B, null, C] gives [A, X, B, null, C], then the free
        // slot is dropped, leaving [A, X, B, C]; with no free slot to the right the list grows by
        // one.
        this.columns.add(column, connector);

        for(int index = column + 1; index < this.columns.size(); ++index) {
            if (this.columns.get(index) == null) {
                this.columns.remove(index);
                break;
            }
        }

    }

    /**
     * Returns the first non-null connector whose end node is node by identity, or null when there
     * is none.
     */
    @Nullable
    private static GraphEdge findByEnd(GraphNode2 node, List connectors) {
        Iterator iterator = connectors.iterator();

        GraphEdge connector;
        do {
            while(true) {
                if (!iterator.hasNext()) {
                    return null;
                }

                connector = (GraphEdge)iterator.next();
                if (connector != null) {
                    break;
                }
            }
        } while(connector.getEndNode() != node);

        return connector;
    }

    /**
     * Same search as findByEnd, matching the start node instead.
     */
    @Nullable
    private static GraphEdge findByStart(GraphNode2 node, List connectors) {
        Iterator iterator = connectors.iterator();

        GraphEdge connector;
        do {
            while(true) {
                if (!iterator.hasNext()) {
                    return null;
                }

                connector = (GraphEdge)iterator.next();
                if (connector != null) {
                    break;
                }
            }
        } while(connector.getStartNode() != node);

        return connector;
    }

    private static boolean endsBefore(List points, int row) {
        // An empty point list never counts as ending before the row.
        if (points.isEmpty()) {
            return false;
        }

        ConnectorPoint lastPoint = (ConnectorPoint)points.get(points.size() - 1);
        return lastPoint.getRow() < row || lastPoint.getShape() == ConnectorShape.ARROW_DOWN;
    }

    /**
     * Copies the live connectors, keeping column order.
     */
    @NotNull
    private static List withoutNulls(List connectors) {
        ArrayList result = new ArrayList();
        Iterator iterator = connectors.iterator();

        while(iterator.hasNext()) {
            GraphEdge connector = (GraphEdge)iterator.next();
            if (connector == null) {
                continue;
            }

            result.add(connector);
        }

        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return result;
        }
    }
}
