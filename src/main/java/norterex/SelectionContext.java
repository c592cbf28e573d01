/*
 * Describes one row of a commit's changed files: a primary path, whether it is a file or a
 * directory, and an optional parent path. It also holds per-side references, a change type and a
 * selected revision, all mutable and set after construction. ContextListener turns these values
 * into a CommitRange, where getTargetRevision and getEffectiveRevision pick which revision and
 * which path to compare.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SelectionContext {
    @NotNull
    private final UnixPath primaryRevision;
    private final LookupResult kind;
    private final UnixPath parentRevision;
    /**
     * These four fields start null and are filled in through the setters; getTargetRevision needs
     * the relevant one to be set.
     */
    private RevisionRef oldRef;
    private RevisionRef newRef;
    private FileState changeType;
    private TextSource2 selectedRevision;

    public SelectionContext(@NotNull UnixPath primaryRevision, @NotNull LookupResult kind, @Nullable UnixPath parentRevision) {
        if (primaryRevision == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (kind == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            // A changed file of a commit is a file or, for a directory log, a directory.
            Assertions.check(kind == LookupResult.FILE || kind == LookupResult.DIRECTORY);
            this.kind = kind;
            this.primaryRevision = primaryRevision;
            this.parentRevision = parentRevision;
        }
    }

    @NotNull
    public UnixPath getRevision() {
        UnixPath revision = this.primaryRevision;
        if (revision == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return revision;
        }
    }

    @Nullable
    public UnixPath getParentRevision() {
        return this.parentRevision;
    }

    @NotNull
    public LookupResult getKind() {
        LookupResult kind = this.kind;
        if (kind == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return kind;
        }
    }

    /**
     * May be null until setChangeType is called. Only FileState.Removed changes what
     * getTargetRevision returns.
     */
    public FileState getChangeType() {
        return this.changeType;
    }

    public void setChangeType(FileState changeType) {
        this.changeType = changeType;
    }

    public TextSource2 getSelectedRevision() {
        return this.selectedRevision;
    }

    public void setSelectedRevision(TextSource2 revision) {
        // Null is rejected, so once set, the selected revision stays non-null.
        this.selectedRevision = Assertions.checkNotNull(revision);
    }

    @NotNull
    public TextSource2 getTargetRevision() {
        // A removed file uses the old side's revision, and any other change type uses the selected
        // revision. Example: a Removed row with oldRef set returns oldRef's revision even if
        // selectedRevision is null. A row of any other type with no selected revision fails here.
        TextSource2 revision = this.changeType != FileState.Removed ? this.selectedRevision : this.oldRef.getRevision();
        if (revision == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return revision;
        }
    }

    public RevisionRef getOldRef() {
        return this.oldRef;
    }

    public RevisionRef getNewRef() {
        return this.newRef;
    }

    @NotNull
    public UnixPath getEffectiveRevision() {
        // Example: a file copied from a/x to b/y returns a/x, and a file with no parent path
        // returns its own primary path.
        UnixPath path = this.parentRevision != null ? this.parentRevision : this.primaryRevision;
        if (path == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return path;
        }
    }

    public void setOldRef(RevisionRef oldRef) {
        this.oldRef = oldRef;
    }

    public void setNewRef(RevisionRef newRef) {
        this.newRef = newRef;
    }
}
