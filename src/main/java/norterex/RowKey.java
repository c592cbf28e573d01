package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a row of a commit graph: the graph node or log row a renderer or color source is
 * asked about.
 */
public interface RowKey {
    /**
     * The value that identifies the row, such as its commit's revision.
     */
    @NotNull
    Object getValue();

    /**
     * The row's node in the graph layout; its commit is the row itself.
     */
    @NotNull
    CommitGraphNode getIndex();
}
