/*
 * Extends DeltaEditor with setters for the change filter, merge strategy, conflict policy,
 * listeners, callbacks and edit options, plus getters for the base commit and the merger.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchEditor extends DeltaEditor {
    void setFilter(ChangeSource changes);

    CommitHash getBase();

    void setMerger(HistoryFilter merger);

    HistoryFilter getMerger();

    void setRecursive(boolean recursive);

    void setExcludes(Collection hideCommits);

    void setRevision(long revision);

    /**
     * The notifier is declared non-null, while the visitor below may be null.
     */
    void setNotifier(@NotNull RefTransferListener refTransferListener);

    void setCallback(AtticRefStrategy branchCallback);

    void setVisitor(@Nullable EditorDelegate2 visitor);

    void setPolicy(ConflictResolver resolver);

    void setReporter(NodeCache reporter);

    void setLogger(@NotNull CommitMessageFormatter2 formatter);
}
