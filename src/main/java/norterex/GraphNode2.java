/*
 * Holds one commit's layout state: its incoming and outgoing connectors, a LayoutNode, and three
 * position numbers, column, index and endColumn, that stay null until package code sets them. The
 * int getters assert the value is set, so a node must be positioned before they are read;
 * hasColumn lets callers check column first. Code outside the package sees only an unmodifiable
 * view of the incoming set, while package code edits both sets directly through getIncoming and
 * getOutgoing.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphNode2 {
    private final Object commit;
    private final CommitSet<GraphEdge> incomingConnectors = new CommitSet<>();
    private final CommitSet<GraphEdge> outgoingConnectors = new CommitSet<>();
    private final LayoutNode position;
    private Integer column;
    private Integer index;
    private Integer endColumn;

    public GraphNode2(Object commit) {
        this.commit = commit;
        this.position = new LayoutNode(commit);
    }

    public final boolean hasColumn() {
        return this.column != null;
    }

    public final int getColumn() {
        return Assertions.checkNotNull(this.column);
    }

    public final int getIndex() {
        return Assertions.checkNotNull(this.index);
    }

    public final Set getIncomingConnectors() {
        return Collections.unmodifiableSet(this.incomingConnectors);
    }

    public final int getEndColumn() {
        return Assertions.checkNotNull(this.endColumn);
    }

    @NotNull
    public Object getCommit() {
        Object commit = this.commit;
        // The constructor accepts null, so a missing commit is reported here, when it is read.
        if (commit == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return commit;
        }
    }

    final CommitSet<GraphEdge> getIncoming() {
        return this.incomingConnectors;
    }

    final CommitSet<GraphEdge> getOutgoing() {
        return this.outgoingConnectors;
    }

    final void setIndex(@Nullable Integer index) {
        this.index = index;
    }

    final void setEndColumn(@Nullable Integer endColumn) {
        this.endColumn = endColumn;
    }

    final void setColumn(@Nullable Integer column) {
        this.column = column;
    }

    final LayoutNode getPosition() {
        return this.position;
    }
}
