/*
 * Background job that saves an edited pull request. After checking its arguments it reads the
 * confirmed description and reviewers from the dialog via EditPullRequestTask. It then calls
 * PullRequestService.publishReview with the action's pull request and the current person.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class EditPullRequestJob extends BaseReviewTask {

    final EditPullRequestTask task;

    EditPullRequestJob(EditPullRequestTask task, GitRepoSnapshot repository, DialogParent parent) {
        super(repository, parent);
        this.task = task;
    }

    @Override
    protected void runReview(@NotNull ClientEnvironment env, @NotNull PersonInfo person, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent parent)
            throws NorteRexException {
        // Each argument is checked in order, and a null one fails with its position, 0 to 6,
        // before anything is published.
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
            // Read from the dialog when the job runs; getDescription throws if no description was
            // stored, so the job relies on being queued only after affirmation.
            List ls = this.task.dialog.getReviewers();
            String s = this.task.dialog.getDescription();
            (new PullRequestService(env)).publishReview(this.task.callback.action.pullRequest, s, ls, person);
            return;
        }
    }
}
