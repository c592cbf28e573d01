/*
 * Lock-aware action that is enabled only when the base unlock check passes and the source's
 * current commit is non-null and matches. Running the action passes that commit to setCommit. The
 * lock source handed in must be a LockableItem, because it is cast without a check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class MatchingCommitAction extends AbstractLockAction {

    private final LockableItem source;

    protected abstract boolean matchesCommit(@NotNull AnnotatedCommit commit);

    protected abstract void setCommit(AnnotatedCommit commit);

    protected MatchingCommitAction(@NotNull LockableItem source) {
        super(source);
        this.source = source;
    }

    @Override
    protected final boolean isUnlocked(@NotNull LockableItem lockSource) {
        if (!super.isUnlocked(lockSource)) {
            return false;
        }

        AnnotatedCommit commit = source.getCurrent();
        return commit != null && matchesCommit(commit);
    }

    protected final void selectCommit(@NotNull LockableItem lockSource) {
        // Reads the commit from the stored source, not from the lockSource argument.
        setCommit(Assertions.checkNotNull(source.getCurrent()));
    }

    @Override
    protected void performOn(@NotNull Object lockSource) {
        selectCommit((LockableItem) lockSource);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object lockSource) {
        return isUnlocked((LockableItem) lockSource);
    }
}
