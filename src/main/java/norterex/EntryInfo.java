package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File state of one tracked path; at least one of the index ID and the tree ID is always set.
 */
public class EntryInfo {

    private final @Nullable EntryKind nodeKind;
    private final @NotNull IndexStatusType type;
    private final @Nullable IndexStage conflictType;
    private final @Nullable ObjectId indexId;
    private final @Nullable ObjectId treeId;
    private final boolean assumeUnchanged;
    private final boolean skipWorktree;

    /**
     * @param indexId an ID assigned to a file state in the index, can be null
     * @param treeId an ID assigned to a file state in the HEAD tree, can be null
     * @param mode file mode
     * @param indexConflictType null if not conflicted
     */
    public EntryInfo(@NotNull IndexStatusType type, @Nullable ObjectId indexId, @Nullable ObjectId treeId, @Nullable FileMode mode, @Nullable IndexStage indexConflictType, boolean assumeUnchanged, boolean skipWorktree) {
        // Without this check, getObjectId could return null despite being declared not null.
        Assertions.check(indexId != null || treeId != null);
        this.type = type;
        this.indexId = indexId;
        this.treeId = treeId;
        // A null mode leaves the node kind unknown.
        this.nodeKind = mode != null ? EntryKind.fromFileMode(mode) : null;
        this.conflictType = indexConflictType;
        this.assumeUnchanged = assumeUnchanged;
        this.skipWorktree = skipWorktree;
    }

    @Override
    public String toString() {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("type=").append(type);
        messageBuilder.append(" indexId=").append(indexId);
        messageBuilder.append(" treeId=").append(treeId);
        messageBuilder.append(" nodeKind=").append(nodeKind);
        return messageBuilder.toString();
    }

    public @NotNull IndexStatusType getType() {
        return type;
    }

    /**
     * @return the kind of node, null if no file mode is known
     */
    public @Nullable EntryKind getNodeKind() {
        return nodeKind;
    }

    /**
     * @return null, if not conflicted
     */
    public @Nullable IndexStage getConflictType() {
        return conflictType;
    }

    /**
     * Returns the best known ID for this path.
     *
     * @param workDirOrIndex if true, the index should be preferred
     * @return the best known ID for this path.
     */
    public @NotNull ObjectId getObjectId(boolean workDirOrIndex) {
        // Falls back to the other ID; the constructor check ensures at least one is non-null.
        if (workDirOrIndex) {
            return indexId != null ? indexId : treeId;
        }
        return treeId != null ? treeId : indexId;
    }

    public boolean isAssumeUnchanged() {
        return assumeUnchanged;
    }

    public boolean isSkipWorktree() {
        return skipWorktree;
    }
}
