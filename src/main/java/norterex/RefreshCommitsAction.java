/*
 * Commit-log action that is always applicable and, when run, only tells its RefreshListener to
 * refresh; the selection itself is not used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RefreshCommitsAction extends CommitActionBase {

    private final RefreshListener commitHandler;

    RefreshCommitsAction(@NotNull CommitSelectionModel commitModel, @NotNull RefreshListener commitHandler) {
        super(commitModel);
        this.commitHandler = commitHandler;
        register();
    }

    protected boolean canCommit(@NotNull CommitSelectionModel commitModel) {
        return true;
    }

    protected void runCommit(@NotNull CommitSelectionModel commitModel) {
        commitHandler.onRefresh();
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object selectable) {
        return canCommit((CommitSelectionModel)selectable);
    }

    @Override
    protected void performOn(@NotNull Object selectable) {
        runCommit((CommitSelectionModel)selectable);
    }
}
