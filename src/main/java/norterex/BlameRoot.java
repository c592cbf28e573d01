package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of history walked by BlameGenerator2: a file path followed down from a start commit
 * through first parents. Merge sides become child roots linked back to the merge commit.
 */
public class BlameRoot {
    @NotNull
    final BlameCommit commit;
    @NotNull
    final UnixPath path;
    /**
     * Where this root leaves its parent root, or null for the start root.
     */
    @Nullable
    final BlameLink parentLink;
    /**
     * The node of another root where this root's walk joined history already walked, or null.
     */
    @Nullable
    BlameLink connection;
    /**
     * The nodes of this root, set once the root is processed.
     */
    @Nullable
    CommitGraph2 graph;
    @NotNull
    final List<BlameRoot> children = new ArrayList<>();

    BlameRoot(@NotNull BlameCommit commit, @NotNull UnixPath path, @Nullable BlameLink parentLink, @Nullable BlameLink connection) {
        this.commit = commit;
        this.path = path;
        this.parentLink = parentLink;
        this.connection = connection;
    }

    @Override
    public String toString() {
        return commit + ":" + path;
    }
}
