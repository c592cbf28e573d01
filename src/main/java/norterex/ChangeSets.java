package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What an update does to an installation: the files it copies, the files and folders it deletes,
 * and the files it keeps as they are (parents before children).
 */
public final class ChangeSets {
    @NotNull
    private final List<RepoPath> filesToCopy;
    @NotNull
    private final List<RepoPath> filesToDelete;
    @NotNull
    private final List<RepoPath> filesToPreserve;
    @NotNull
    private final List<RepoPath> directoriesToDelete;

    public ChangeSets(@NotNull List<RepoPath> filesToCopy, @NotNull List<RepoPath> filesToDelete,
        @NotNull List<RepoPath> filesToPreserve, @NotNull List<RepoPath> directoriesToDelete) {
        this.filesToCopy = filesToCopy;
        this.filesToDelete = filesToDelete;
        this.filesToPreserve = filesToPreserve;
        this.directoriesToDelete = directoriesToDelete;
    }

    @NotNull
    public List<RepoPath> getFilesToCopy() {
        return filesToCopy;
    }

    @NotNull
    public List<RepoPath> getFilesToDelete() {
        return filesToDelete;
    }

    @NotNull
    public List<RepoPath> getFilesToPreserve() {
        return filesToPreserve;
    }

    @NotNull
    public List<RepoPath> getDirectoriesToDelete() {
        return directoriesToDelete;
    }
}
