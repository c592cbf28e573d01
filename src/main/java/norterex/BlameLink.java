package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Points from one blame root into a node of another: the root, the commit and path there, and the
 * node in that root's graph.
 */
public class BlameLink {
    @NotNull
    final BlameRoot root;
    @NotNull
    final BlameCommit commit;
    @NotNull
    final UnixPath path;
    @NotNull
    final RevisionEntry node;
    @Nullable
    final BlameLink next;

    BlameLink(@NotNull BlameRoot root, @NotNull BlameCommit commit, @NotNull UnixPath path, @NotNull RevisionEntry node, @Nullable BlameLink next) {
        this.root = root;
        this.commit = commit;
        this.path = path;
        this.node = node;
        this.next = next;
    }
}
