/*
 * Runs as a background notification that suggests garbage collection for a repository and performs
 * it on request. The constructor fixes the title, identifiers and a short description, and
 * describe supplies the long text and the action label. perform forwards to runCleanup, which runs
 * gc, calls the collector and then removes this repository's entry from the map it shares with
 * LooseObjectChecker. After that removal, a later check can schedule a new notification for the
 * directory.
 */
package norterex;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GcNotificationTask extends NotificationBackgroundTask {

  private final UnixPath repository;
  private final Collector collector;
  private final GcSettings settings;
  private final Map<File, GcNotificationTask> runningTasks;

  public GcNotificationTask(@NotNull final RepositoryRoot repo,
                            @NotNull final UnixPath repository,
                            @NotNull final Collector collector,
                            @NotNull final GcSettings settings,
                            @NotNull final TaskQueue queue,
                            @NotNull final TaskScheduler2 scheduler,
                            @NotNull final ItemObserver observer,
                            @NotNull final NotificationGroup notification,
                            final Map<File, GcNotificationTask> runningTasks) {
    super(
      repo,
      queue,
      scheduler,
      observer,
      notification,
      "Run Garbage Collector",
      "repository-git-cleanup",
      buildDescription(repository),
      "git-cleanup",
      true
    );
    this.repository = repository;
    this.collector = collector;
    this.settings = settings;
    this.runningTasks = runningTasks;
  }

  @Override
  protected String describe(@NotNull final RepositoryRoot repo, @NotNull final TextAttributes text) {
    // The text is built piece by piece, and the relative path, in bold, appears only for a
    // repository that is not at the root; the returned string labels the action.
    text.setLinkData("The repository");

    if (!repository.isRoot()) {
      text.setLinkData(" at ");
      text.setBold(true);
      text.setLinkData(PathUtils2.toRelativeString(repository));
      text.setBold(false);
    }

    text.setLinkData(" contains a significant amount of loose or even unused 'objects'. "
      + "Running a cleanup will reduce disk space and increase performance. " + AppLocations.getSecondaryPath() + " will try to do so, when it is idle.");

    return "Run Garbage Collector Now";
  }

  @Override
  protected boolean shouldRun(@NotNull final RepositoryRoot repo, @Nullable final DialogParent parent) {
    // Every run request proceeds, and neither the repository nor the dialog parent is consulted.
    return true;
  }

  protected void runCleanup(@NotNull final RepositoryRoot repo,
                            @NotNull final EnvironmentFactory factory,
                            @NotNull final OutputLineSink output,
                            @NotNull final PathChangeListener listener,
                            @NotNull final ProgressMonitor monitor,
                            @NotNull final CancelToken cancel) {
    // An interval of zero turns automatic collection off, the same check LooseObjectChecker makes,
    // so the method returns before any git command runs.
    if (settings.getGcIntervalDays() == 0) {
      return;
    }

    monitor.setText(DialogStrings.appendEllipsis("Running garbage collector"));
    // try-with-resources closes the environment once gc, the collector call and the map removal
    // have finished.
    try (final ClientEnvironment env = factory.createClientEnvironment(repo)) {
      final GcRunner notesCommand = env.getGcRunner();
      // Both flags are false here, unlike the user-chosen prune and aggressive values
      // CleanupOperation passes.
      notesCommand.runGc(false, false, output.getOutputMode(), monitor);

      // This is the same collect call LooseObjectChecker makes below the limit, and the
      // collector's timestamp decides when the next count happens.
      collector.collect();

      // The key is the repository directory, the same key LooseObjectChecker checks before
      // scheduling a second notification.
      runningTasks.remove(repo.getDirectory());
    }
  }

  private static String buildDescription(final UnixPath path) {
    final StringBuilder builder = new StringBuilder();

    builder.append("Repository");

    if (!path.isRoot()) {
      builder.append(" at '");
      builder.append(PathUtils2.toRelativeString(path).replace(' ', '\u00a0'));
      builder.append("'");
    }

    builder.append(" needs cleanup.");
    return builder.toString();
  }

  @Override
  protected void perform(@NotNull final RepositoryRoot repo,
                         @NotNull final Object repository,
                         @NotNull final OutputLineSink output,
                         @NotNull final PathChangeListener listener,
                         @NotNull final ProgressMonitor monitor,
                         @NotNull final CancelToken cancel) {
    // The second argument must be an EnvironmentFactory; any other object makes the cast throw
    // ClassCastException.
    runCleanup(repo, (EnvironmentFactory)repository, output, listener, monitor, cancel);
  }
}
