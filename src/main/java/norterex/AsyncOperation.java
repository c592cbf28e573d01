/*
 * Scans the working tree through the inherited ScanFilesTask, then collects the repository config,
 * a message template and a template commit into fields during collectChanges. handleResult later
 * hands those values to the subclass's perform, but only through GitCommitAction.checkUserConfig,
 * which also receives onComplete. collectChanges must therefore run before handleResult, or
 * perform sees null fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AsyncOperation extends ScanFilesTask {

  private final Runnable onComplete;
  private String refName;
  private AppRegistry info;
  private NorteRexConfig treeInfo;

  protected AsyncOperation(@NotNull Changeset changeset, @NotNull Runnable onComplete, @NotNull TrackingSettings trackingSettings) {
    super(GitCommitAction.refresh(), changeset, trackingSettings);
    this.onComplete = onComplete;
  }

  protected abstract void perform(@NotNull StatusResult2 result, @Nullable String refName, @Nullable AppRegistry info);

  @Override
  protected final void handleResult(@NotNull final StatusResult2 result, DialogParent monitor) {
    // perform is deferred as a callback, so whether and when it runs is decided by
    // checkUserConfig, not here.
    GitCommitAction.checkUserConfig(treeInfo, monitor, onComplete, () -> perform(result, refName, info));
  }

  @Override
  protected void collectChanges(@NotNull ClientEnvironment environment, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
    // The inherited scan reports into a scaled sub-range of the monitor (0 to 9 of 10), while the
    // template search below gets the full monitor.
    super.collectChanges(environment, RangedProgressMonitor.scaledSubRange(progressMonitor, 0, 9, 10), cancelToken);
    final GitRepositoryHandle repo = environment.getGitRepo();
    treeInfo = NorteRexConfig.openFromAdminDir(repo.getGitDir(), repo.getFs());
    refName = CommitSupport.searchMessageTemplate(environment, progressMonitor);
    info = CommitSupport.findTemplateCommit(environment);
  }
}
