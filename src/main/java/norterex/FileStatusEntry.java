/*
 * Immutable record of one file's status: its name path, its path within the repository and a
 * FileStatus, with a debugging string form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FileStatusEntry {
    private final UnixPath name;
    private final UnixPath repositoryPath;
    /**
     * Not annotated NotNull, unlike the paths.
     */
    private final FileStatus status;

    public FileStatusEntry(@NotNull UnixPath name, @NotNull UnixPath repositoryPath, FileStatus status) {
        this.name = name;
        this.repositoryPath = repositoryPath;
        this.status = status;
    }

    public String toString() {
        // The status part prints the FileStatus label, for example "type=tracked".
        return this.name + "(repositoryPath=" + this.repositoryPath + ";type=" + this.status + ")";
    }

    public UnixPath getName() {
        return this.name;
    }

    public UnixPath getRepositoryPath() {
        return this.repositoryPath;
    }

    public FileStatus getStatus() {
        return this.status;
    }
}
