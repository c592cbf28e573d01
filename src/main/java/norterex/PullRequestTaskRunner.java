/*
 * Result produced by the runner in PullRequestTask. runInEdt opens an AssignPullRequestPage
 * prefilled with the pull request's current assignees and the user directory, and attaches a
 * PullRequestOpenStep to handle confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullRequestTaskRunner implements EdtResult {
  final PullRequestTask task;
  final UserDirectory directory;

  PullRequestTaskRunner(PullRequestTask task, UserDirectory directory) {
    this.task = task;
    this.directory = directory;
  }

  @Override
  public void runInEdt(@NotNull DialogParent monitor) {
    AssignPullRequestPage dialog = new AssignPullRequestPage(this.task.label, this.task.key, this.task.pullRequest.getAssignees(), this.directory, this.task.settings.getStorage().getStatusSource(), monitor);
    dialog.show(new PullRequestOpenStep(this, monitor, dialog));
  }
}
