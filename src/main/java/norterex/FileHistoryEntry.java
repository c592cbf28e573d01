package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Links a history node to a commit, its file and a revision entry.
 */
class FileHistoryEntry {

    final FileHistoryNode node;
    final AnnotateCommit commit;
    final UnixPath file;

    final RevisionEntry entry;

    /**
     * All four parts are required and cannot change after construction.
     */
    FileHistoryEntry(@NotNull FileHistoryNode node, @NotNull AnnotateCommit commit, @NotNull UnixPath file, @NotNull RevisionEntry entry) {
        super();
        this.node = node;
        this.commit = commit;
        this.file = file;
        this.entry = entry;
    }

}
