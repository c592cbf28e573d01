/*
 * Background job that creates the pull request once the create dialog is confirmed. It receives
 * the target branch, description and reviewer list from CreatePullRequestTask. After checking its
 * arguments it passes them to PullRequestService, together with the task's stored review remote
 * and the source branch the action started from.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CreatePullRequestJob extends BaseReviewTask {

    /**
     * Target branch chosen in the dialog; the source branch is read from task.branch instead.
     */
    final BranchName branch;
    final String description;
    /**
     * Raw list as returned by the dialog's getAssignees.
     */
    final List reviewers;
    final CreatePullRequestTask task;

    CreatePullRequestJob(CreatePullRequestTask task, GitRepoSnapshot repository, DialogParent parent, BranchName branch, String description, List reviewers) {
        super(repository, parent);
        this.task = task;
        this.branch = branch;
        this.description = description;
        this.reviewers = reviewers;
    }

    /**
     * reviewHolder[0] is read when the job runs, so it holds whatever remote the create runner
     * stored, or null if it stored none.
     */
    @Override
    protected void runReview(@NotNull ClientEnvironment env, @NotNull PersonInfo person, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent parent)
            throws NorteRexException {
        // Each argument is checked in order, and a null one fails with its position, 0 for env
        // through 6 for parent, before any service call.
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
            (new PullRequestService(env)).createPullRequest(this.task.reviewHolder[0], this.task.branch, this.branch, this.description, this.reviewers);
            return;
        }
    }
}
