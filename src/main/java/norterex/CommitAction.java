package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts every selection. Running it only notifies the refresh handler.
 */
final class CommitAction extends CommitActionBase {

    private final RefreshListener commitHandler;

    CommitAction(@NotNull CommitSelectionModel commitModel, @NotNull RefreshListener commitHandler) {
        super(commitModel);
        this.commitHandler = commitHandler;
        init();
    }

    protected boolean canCommit(@NotNull CommitSelectionModel commitModel) {
        // Always applicable, so any selection enables the action.
        return true;
    }

    protected void runCommit(@NotNull CommitSelectionModel commitModel) {
        commitHandler.onRefresh();
    }

    @Override
    protected boolean isApplicable(@NotNull Selectable selectable) {
        return canCommit((CommitSelectionModel)selectable);
    }

    @Override
    protected void run(@NotNull Object selectable) {
        runCommit((CommitSelectionModel)selectable);
    }
}
