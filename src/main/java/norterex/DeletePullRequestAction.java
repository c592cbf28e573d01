/*
 * Menu action for deleting a pull request. The constructor rejects null arguments and labels the
 * action Delete with an ellipsis. Running it opens DeletePullRequestDialog, whose confirmation
 * goes to DeletePullRequestTask; the task and job read this action's fields later.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DeletePullRequestAction extends UiAction {
    final RepoHandle pullRequest;
    final GitRepoSnapshot repository;
    final ViewActionContext context;

    public DeletePullRequestAction(@NotNull RepoHandle pullRequest, @NotNull GitRepoSnapshot repository, @NotNull ViewActionContext context) {
        if(pullRequest == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if(repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if(context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        this.pullRequest = pullRequest;
        this.repository = repository;
        this.context = context;
        this.setName(DialogStrings.appendEllipsis("Delete"));
    }

    @Override
    protected void executeAction() {
        DialogParent parent = this.context.getDialogParent();
        DeletePullRequestDialog dialog = new DeletePullRequestDialog(parent);
        dialog.show(new DeletePullRequestTask(this, dialog, parent));
    }
}
