package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A file entry of a commit view, with its status in the index and the working tree.
 */
public interface CommitFileEntry {
    /**
     * The file's path, and for a rename its destination.
     */
    Changeset getPrimary();

    @Nullable
    IndexStatusType getIndexStatusType();

    @Nullable
    FileStatusType getWorkingTreeStatusType();

    /**
     * The status of a submodule entry, or null for a file.
     */
    @Nullable
    SubmoduleStatusType getExtraStatusType();
}
