/*
 * Lets CommitSelections read the handler's log rows through CommitListModel. The Object-typed
 * interface methods cast to LogCommitRow and forward to typed helpers, and getCommits supplies the
 * rows of the current log snapshot. The handler creates a new adapter for each move or fixup
 * lookup.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Adapts the handler's log model for commit selection. Every Object argument is cast to
 * LogCommitRow, so any other type fails.
 */
class CommitSelectionAdapter implements CommitListModel {
    final LogDragAndDropHandler owner;

    CommitSelectionAdapter(LogDragAndDropHandler handler) {
        this.owner = handler;
    }

    public boolean isDraggable(LogCommitRow dc) {
        return LogDragAndDropHandler.isDraggable(dc);
    }

    public @Nullable String kindName(LogCommitRow dc) {
        RewriteVerdict kind = dc.getListing();
        return kind != null ? kind.getMessage() : null;
    }

    public LogCommitRow asCommit(Object commitReference) {
        return (LogCommitRow) commitReference;
    }

    @Override
    public List getCommits() {
        // A null node cache is not turned into an empty list here, unlike in the handler's own
        // lookups; it goes through Assertions.checkNotNull. An unloaded snapshot yields no
        // commits.
        GraphCommitList logSnapshot = Assertions.checkNotNull(owner.nodeCacheProvider.getNodeCache()).getLogSnapshot();
        return logSnapshot.isLoaded() ? logSnapshot.getNodes() : Collections.emptyList();
    }

    public @Nullable String getTitle(LogCommitRow dc) {
        return dc.getLabel();
    }

    @Override
    public @Nullable String getRawMessage(Object dc) {
        return getTitle((LogCommitRow) dc);
    }

    @Override
    public Object getCommitOf(Object dc) {
        return asCommit(dc);
    }

    @Override
    public @Nullable String getSubject(Object dc) {
        // The subject is the row's rewrite verdict message, not its label, and is null when the
        // row has no verdict.
        return kindName((LogCommitRow) dc);
    }

    @Override
    public boolean isValidCommit(Object o) {
        // Shares the handler's draggable rule, so only rows with the three accepted verdicts are
        // valid.
        return isDraggable((LogCommitRow) o);
    }
}
