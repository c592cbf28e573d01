/*
 * A notice for a repository cloned with command-line git-svn. It renders which SVN features are
 * unavailable, suggests re-cloning, and offers a single option to stop the warning. Choosing that
 * option queues a DisableCompatWarningTask, which writes the setting and then deselects this
 * notice. Unlike the Problem subclasses, it extends Notification directly and renders itself.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class SvnCompatProblem extends Notification
{
  /**
   * The same key is used to render the option and to check the response, so the two always agree.
   */
  private final String ignoreLabel = commandId("ignore");
  final UnixPath repo;
  final File dir;
  final RepositoryProblemReporterImpl context;

  SvnCompatProblem(RepositoryProblemReporterImpl context, String key, String title, String description, Severity2 severity, NotificationGroup group, boolean selectable, ItemObserver observer, UnixPath repo, File dir)
  {
    super(key, title, description, severity, group, selectable, observer);

    this.context = context;
    this.repo = repo;
    this.dir = dir;
  }

  @Override
  public void render(@NotNull TextAttributes text)
  {
    if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // The false flag pairs with a first sentence that has no leading space.
    RepositoryProblemManager.describeRepository(text, this.repo, false);
    text.setLinkData("has been cloned with command line git-svn.");
    text.ensureTrailingNewlines(2);
    // The path from AppLocations is written as its own segment, and the next segment starts with a
    // space so that it follows on.
    text.setLinkData(AppLocations.getSecondaryPath());
    text.setLinkData(" is compatible with this repository, however many features, like converting ignore-patterns (svn:ignore) and line endings (svn:eol-style) and merge tracking (svn:mergeinfo), won't be available.");
    text.ensureTrailingNewlines(2);
    text.setLinkData("To have all features of the SVN integration enabled, re-clone the repository with ");
    text.setLinkData(AppLocations.getSecondaryPath());
    text.setLinkData(". Note, that the first phase of cloning will be as fast as an SVN checkout. After that you can immediately continue working with this repository.");
    text.ensureTrailingNewlines(2);

    renderOption("Do not warn me again for this repository", this.ignoreLabel, text);
  }

  @Override
  public void handleResponse(@NotNull String response) {
    if (response == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // Only the ignore option is rendered, so any other response fails this check before a task is
    // scheduled.
    Assertions.check(this.ignoreLabel.equals(response));
    // The config write runs on the task queue. This notice is passed both as the task's parent and
    // as the notice to deselect after saving.
    this.context.manager.taskQueue.schedule(new DisableCompatWarningTask(this, this));
  }
}
