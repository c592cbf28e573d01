/*
 * Menu action that starts closing a pull request. executeAction opens a ClosePullRequestDialog
 * over the view's dialog parent and attaches a ClosePullRequestStep. That step later queues the
 * background work using this task's pull request, session and executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ClosePullRequestTask extends UiAction {
  final ViewActionContext executor;
  private final ReviewContext settings;
  final RepoHandle pullRequest;
  final GitRepoSnapshot session;

  public ClosePullRequestTask(@NotNull RepoHandle pullRequest, @NotNull GitRepoSnapshot session, @NotNull ViewActionContext executor, @NotNull ReviewContext settings) {
    super();
    this.pullRequest = pullRequest;
    this.session = session;
    this.executor = executor;
    this.settings = settings;
    this.setName(DialogStrings.appendEllipsis("Close"));
  }

  @Override
  protected void executeAction() {
    DialogParent parent = this.executor.getDialogParent();
    ClosePullRequestDialog dialog = new ClosePullRequestDialog(this.settings.getStorage().getStatusSource(), parent);
    dialog.show(new ClosePullRequestStep(this, parent, dialog));
  }
}
