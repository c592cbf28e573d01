/*
 * Menu action that prepares the assign-and-publish flow for a pull request. executeAction installs
 * a runner on the task queue. The runner opens a client environment for the session, builds a user
 * directory from its review database and returns a PullRequestTaskRunner, which then shows the
 * assignee dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PullRequestTask extends UiAction {
  final ViewActionContext executor;
  final ReviewContext settings;
  final RepoHandle pullRequest;
  final String key;
  final String label;
  final GitRepoSnapshot session;

  public PullRequestTask(@NotNull String label, @NotNull String key, @NotNull RepoHandle pullRequest, @NotNull GitRepoSnapshot session, @NotNull ViewActionContext executor, @NotNull ReviewContext settings) {
    super();
    this.label = label;
    this.key = key;
    this.pullRequest = pullRequest;
    this.session = session;
    this.executor = executor;
    this.settings = settings;
    this.setName(DialogStrings.appendEllipsis(label));
  }

  @Override
  protected void executeAction() {
    this.executor.getTaskQueue().setRunner((factory, monitor, cancel, parent) -> {
      // try-with-resources closes the environment when the lambda returns, so only the directory
      // built from it is passed on.
      try (ClientEnvironment environment = factory.createClientEnvironment(this.session)) {
        UserDirectory userDirectory = UserDirectory.of(new ReviewDatabase(environment));
        return new PullRequestTaskRunner(this, userDirectory);
      }
    });
  }
}
