/*
 * Background job that deletes the pull request held by DeletePullRequestAction, reached through
 * its DeletePullRequestTask. After checking its arguments it builds a message from the source and
 * target branch paths. It then calls PullRequestService.deletePullRequest with the pull request,
 * that message and the checkbox choice.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DeletePullRequestJob extends BaseReviewTask {

    /**
     * Checkbox value captured from the dialog at confirmation; true also removes the comments.
     */
    final boolean deleteComments;
    final DeletePullRequestTask task;

    DeletePullRequestJob(DeletePullRequestTask task, GitRepoSnapshot repository, DialogParent parent, boolean deleteComments) {
        super(repository, parent);
        this.task = task;
        this.deleteComments = deleteComments;
    }

    @Override
    protected void runReview(@NotNull ClientEnvironment env, @NotNull PersonInfo person, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent parent)
            throws NorteRexException {
        // Each argument is checked in order, and a null one fails with its position, 0 to 6,
        // before anything is deleted.
        if(env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if(person == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if(output == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if(listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if(progress == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if(cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if(parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else {
            // For a source path feature and a target path main the message reads Delete pull
            // request feature -> main.
            StringBuilder ls = new StringBuilder();
            ls.append("Delete pull request ");
            ls.append(this.task.action.pullRequest.getSourceBranch().getPath());
            ls.append(" -> ");
            ls.append(this.task.action.pullRequest.getTargetBranch().getPath());
            (new PullRequestService(env)).deletePullRequest(this.task.action.pullRequest, ls.toString(), this.deleteComments);
            return;
        }
    }
}
