/*
 * Immutable record of one file reported by the status command. It holds the path, the repository
 * path, the worktree status, whether the file was found on disk, and its size and modification
 * time. StatusParser passes the same path for both paths, and zeros for size and time when the
 * file was not found.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class StatusEntry2
{
    private final UnixPath path;
    private final UnixPath repositoryPath;
    private final ChangeStatus wtStatus;
    private final long size;
    private final long modifiedTime;
    private final boolean onDisk;

    public StatusEntry2(@NotNull UnixPath path, @NotNull UnixPath repositoryPath, ChangeStatus wtStatus, boolean onDisk, long size, long modifiedTime) {

        this.path = path;
        this.repositoryPath = repositoryPath;
        this.wtStatus = wtStatus;
        this.onDisk = onDisk;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }

    @Override
    public String toString() {
        // This call reads wtStatus, so it throws NullPointerException for an entry built with a
        // null status.
        return path + "(repositoryPath=" + repositoryPath + ";wtStatus=" + this.wtStatus.getType() + ")";
    }

    public UnixPath getPath() {
        return this.path;
    }

    public UnixPath getRepositoryPath() {
        return this.repositoryPath;
    }

    public ChangeStatus getWtStatus() {
        return this.wtStatus;
    }

    public long getSize() {
        return this.size;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public boolean isOnDisk() {
        return this.onDisk;
    }
}
