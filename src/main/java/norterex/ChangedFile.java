package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file that a working tree scan found different from the index or HEAD, with its index
 * entry and working tree status as the scan saw them.
 */
public class ChangedFile {
    @NotNull
    private final UnixPath path;
    @NotNull
    private final UnixPath relativePath;
    private final boolean exists;
    private final boolean caseVariant;
    @Nullable
    private final EntryInfo indexStatus;
    @NotNull
    private final StatusFlags workingTreeStatus;
    @NotNull
    private final LfsLockState settings;
    private final boolean ignored;
    private final long size;
    private final long lastModified;

    public ChangedFile(@NotNull UnixPath path, @NotNull UnixPath relativePath, boolean exists, boolean caseVariant,
        @Nullable EntryInfo indexStatus, @NotNull StatusFlags workingTreeStatus, @NotNull LfsLockState settings,
        boolean ignored, long size, long lastModified) {
        this.path = path;
        this.relativePath = relativePath;
        this.exists = exists;
        this.caseVariant = caseVariant;
        this.indexStatus = indexStatus;
        this.workingTreeStatus = workingTreeStatus;
        this.settings = settings;
        this.ignored = ignored;
        this.size = size;
        this.lastModified = lastModified;
    }

    /**
     * The path the file is reported under.
     */
    @NotNull
    public UnixPath getPath() {
        return path;
    }

    /**
     * The path the scan walked to find the file; it differs from {@link #getPath()} only for a
     * case variant of a tracked path.
     */
    @NotNull
    public UnixPath getRelativePath() {
        return relativePath;
    }

    /**
     * The index entry of the file, or null when the index does not hold it.
     */
    @Nullable
    public EntryInfo getIndexStatus() {
        return indexStatus;
    }

    @NotNull
    public StatusFlags getWorkingTreeStatus() {
        return workingTreeStatus;
    }

    @NotNull
    public LfsLockState getSettings() {
        return settings;
    }

    /**
     * Whether the file exists in the working tree; false for a file that only the index holds.
     */
    public boolean exists() {
        return exists;
    }

    /**
     * Whether the file was found as a case variant of a tracked path.
     */
    public boolean isCaseVariant() {
        return caseVariant;
    }

    public boolean isIgnored() {
        return ignored;
    }

    /**
     * The file size in bytes, 0 for a file that does not exist.
     */
    public long getSize() {
        return size;
    }

    /**
     * The last modification time in milliseconds, 0 for a file that does not exist.
     */
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String toString() {
        return path + " " + workingTreeStatus + (exists ? "" : " (missing)") + (ignored ? " (ignored)" : "");
    }
}
