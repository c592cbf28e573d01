package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the file history: a commit with its file and an optional parent entry.
 */
class FileHistoryNode {

    final AnnotateCommit commit;
    final UnixPath file;
    /**
     * Null when the node has no parent entry; fixed at construction, unlike parentEntry, which is
     * assigned later.
     */
    final FileHistoryEntry parent;
    final List children = new ArrayList();

    CommitGraph2 diffResult;
    FileHistoryEntry parentEntry;

    FileHistoryNode(
        @NotNull AnnotateCommit commit,
        @NotNull UnixPath file,
        @Nullable FileHistoryEntry parent
    ) {
        this.commit = commit;
        this.file = file;
        this.parent = parent;
    }

    @Override
    public String toString() {
        // Prints only the commit key, so nodes for the same commit print alike.
        return commit.getCommitKey().toString();
    }

}
