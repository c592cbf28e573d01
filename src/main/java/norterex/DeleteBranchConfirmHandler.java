/*
 * Callback for a confirm-or-decline prompt: on confirmation it submits a DeleteBranchTask for the
 * stored repository and branch list under the title "Delete Branch".
 */
package norterex;

import java.util.List;

final class DeleteBranchConfirmHandler extends ConfirmOrDeclineAction {
    final RepositoryRoot repository;
    final List branches;
    final ViewActionContext taskRunner;

    DeleteBranchConfirmHandler(RepositoryRoot parent, List name, ViewActionContext image) {
        this.repository = parent;
        this.branches = name;
        this.taskRunner = image;
    }

    @Override
    protected void onConfirmed() {
        DeleteBranchAction.submitOperation(new DeleteBranchTask(repository, branches), "Delete Branch", taskRunner);
    }
}
