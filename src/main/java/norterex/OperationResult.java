/*
 * Carries ReleaseOperation's findings to runInEdt, which opens IntegrateDevelopPage and hands it
 * an IntegrateBranchJob to run on confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OperationResult implements EdtResult {

    final ReleaseOperation owner;
    final GitFlowConfig repository;
    final String message;
    final MergeType result;

    OperationResult(final ReleaseOperation owner, final GitFlowConfig repository,
                    final String message, final MergeType result) {
        this.owner = owner;
        this.repository = repository;
        this.message = message;
        this.result = result;
    }

    @Override
    public void runInEdt(@NotNull final DialogParent r) {
        final boolean enabled = GitFlowConfig.hasBranches(repository, owner.commit.getState());

        final IntegrateDevelopPage dialog =
            new IntegrateDevelopPage(enabled, message, result == MergeType.REBASE, owner.title, repository, r);
        dialog.show(new IntegrateBranchJob(this, dialog, r));
    }
}
