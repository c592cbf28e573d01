/*
 * Commit-log action that rebases commits up to the selected one onto the repository head. It
 * mirrors RebaseAction: one selected entry without a flagged child is required, the action is off
 * outside the repository root, and performOn runs a RebaseToHeadRunnable under the rebase
 * extension check.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class RebaseToHeadAction extends CommitActionBase {

    final MercurialViewContext rebaseTarget;
    final LogTreeModel rebaseOptions;

    public RebaseToHeadAction(@NotNull CommitSelectionModel commitModel,
            @NotNull MercurialViewContext rebaseTarget, @NotNull LogTreeModel rebaseOptions) {
        super(commitModel);
        this.rebaseTarget = rebaseTarget;
        this.rebaseOptions = rebaseOptions;
        register();
    }

    protected boolean canRebase(@NotNull CommitSelectionModel commitModel) {
        // Unlike RebaseAction, a selected bookmark alone is not accepted; only a single graph
        // entry counts.
        GraphRevision selected = commitModel.getSingleEntry(false);
        return ((selected != null) && !selected.hasFlaggedChild());
    }

    protected void runRebase(@NotNull CommitSelectionModel commitModel) {
        RepoState repository = commitModel.getRoot();
        MercurialActionBase.checkExtensionsEnabled(repository, Collections.singleton(HgExtension.REBASE),
                RebaseTexts.rebaseName(), rebaseTarget, new RebaseToHeadRunnable(this, repository, commitModel));
    }

    protected boolean isRebaseEnabled(@NotNull CommitSelectionModel commitModel) {
        // When the log is not of the repository root, the action is disabled before the base class rules are
        // checked.
        if (!commitModel.getRepo().isRoot()) {
            return false;
        }

        // Calls the base rule directly, since the computeApplicable override would lead back here.
        return super.computeApplicable(commitModel);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object selectable) {
        return canRebase((CommitSelectionModel)selectable);
    }

    @Override
    protected boolean computeApplicable(@NotNull Object selectable) {
        return isRebaseEnabled((CommitSelectionModel)selectable);
    }

    @Override
    protected void performOn(@NotNull Object selectable) {
        runRebase((CommitSelectionModel)selectable);
    }
}
