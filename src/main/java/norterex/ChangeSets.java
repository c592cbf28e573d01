package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What an update does to an installation: the files it copies, the files and folders it deletes,
 * and the files it keeps as they are (parents before children).
 */
public final class ChangeSets {
    @NotNull
    private final List<UnixPath> filesToCopy;
    @NotNull
    private final List<UnixPath> filesToDelete;
    @NotNull
    private final List<UnixPath> filesToPreserve;
    @NotNull
    private final List<UnixPath> directoriesToDelete;

    public ChangeSets(@NotNull List<UnixPath> filesToCopy, @NotNull List<UnixPath> filesToDelete,
        @NotNull List<UnixPath> filesToPreserve, @NotNull List<UnixPath> directoriesToDelete) {
        this.filesToCopy = filesToCopy;
        this.filesToDelete = filesToDelete;
        this.filesToPreserve = filesToPreserve;
        this.directoriesToDelete = directoriesToDelete;
    }

    @NotNull
    public List<UnixPath> getFilesToCopy() {
        return filesToCopy;
    }

    @NotNull
    public List<UnixPath> getFilesToDelete() {
        return filesToDelete;
    }

    @NotNull
    public List<UnixPath> getFilesToPreserve() {
        return filesToPreserve;
    }

    @NotNull
    public List<UnixPath> getDirectoriesToDelete() {
        return directoriesToDelete;
    }
}
