/*
 * Commit-modifying action named by RebaseTexts.modifyOrSplitName that reads the journal panel's
 * commit cache. It hands both the acceptance check and the processing of a CommitSelection2 to a
 * ModifyCommitAction built from the callback and context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RewordAction extends AbstractModifyCommitsAction {
    private final ModifyCommitAction helper;

    public RewordAction(@NotNull StashViewModel request, @NotNull BranchCallback callback, @NotNull ViewActionContext context, @NotNull JournalPanel source) {
        super(RebaseTexts.modifyOrSplitName(), request, context, source.getCommitCache());
        this.helper = new ModifyCommitAction(callback, context);
    }

    @Override
    protected boolean isAcceptable(@NotNull CommitSelection2 commits) {
        return this.helper.hasEditableCommit(commits);
    }

    @Override
    protected void processNode(@NotNull CommitSelection2 commits) {
        this.helper.modifyOrSplit(commits);
    }
}
