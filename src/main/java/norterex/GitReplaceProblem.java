/*
 * Notification warning that a repository uses git-replace refs, with a link the user can click to
 * silence it. The rendered text ends with that link. Its command id comes back through
 * handleResponse, which queues an IgnoreGitReplaceAction to record the choice in the repository's
 * configuration.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class GitReplaceProblem extends Notification {

  /**
   * Command id shared by the rendered link and the check in handleResponse, so the two always
   * match.
   */
  private final String ignoreKey = commandId("ignore");

  final UnixPath repository;
  final File repositoryFile;
  final RepositoryProblemReporterImpl reporter;

  GitReplaceProblem(RepositoryProblemReporterImpl reporter, final String id, final String subject, final String message, final Severity2 severity, final NotificationGroup notificationGroup,
                    final boolean selectable, final ItemObserver observer, final UnixPath repository, final File repositoryFile) {
    super(id, subject, message, severity, notificationGroup, selectable, observer);
    this.reporter = reporter;
    this.repository = repository;
    this.repositoryFile = repositoryFile;
  }

  @Override
  public void render(@NotNull final TextAttributes attributes) {
    RepositoryProblemManager.describeRepository(attributes, this.repository, true);
    attributes.setLinkData("git-replace functionality is used (refs/replace-refs are present).");
    attributes.ensureTrailingNewlines(2);
    attributes.setLinkData(AppLocations.getSecondaryPath());
    attributes.setLinkData(" does not support git-replace. It's strongly recommended to get rid of git-replace usages.");
    attributes.ensureTrailingNewlines(2);
    // This is the only link rendered, so it is the only choice handleResponse expects.
    attributes.appendLink("Do not warn me again for this repository", this.ignoreKey);
  }

  @Override
  public void handleResponse(@NotNull final String choice) {
    // Any other choice fails this assertion. The config write runs later on the manager's task
    // queue, not on this call.
    Assertions.check(this.ignoreKey.equals(choice));
    this.reporter.manager.taskQueue.schedule(new IgnoreGitReplaceAction(this, this));
  }
}
