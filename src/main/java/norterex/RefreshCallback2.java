/*
 * ModelStore given to the refresher by refreshRepositoryLocked. It forwards lookups and model
 * changes to the ModelCallback. After an incremental store for the owner's repository, it removes
 * the paths this pass covered from the owner's queue, and if others remain it schedules another
 * refresh. It then runs the problem check when both a repository handle and a snapshot are given.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefreshCallback2 implements ModelStore {

  final ModelCallback callback;
  /**
   * The snapshot of the queue taken when this pass was scheduled, not the live set.
   */
  final Set pathsToRefresh;
  final WtIndexMode repo;
  final ProblemReporter progress;
  final Stamp stamp;
  final ClientConfig environment;
  final ModelRefresher owner;

  RefreshCallback2(
      ModelRefresher owner,
      ModelCallback callback,
      Set pathsToRefresh,
      WtIndexMode repo,
      ProblemReporter progress,
      Stamp stamp,
      ClientConfig environment) {
    this.owner = owner;
    this.callback = callback;
    this.pathsToRefresh = pathsToRefresh;
    this.repo = repo;
    this.progress = progress;
    this.stamp = stamp;
    this.environment = environment;
  }

  @Nullable
  @Override
  public StatusModel findModel(@NotNull ModelKey key) {
    return callback.lookup(key);
  }

  @Override
  @NotNull
  public StatusModel storeModel(
      @NotNull ModelKey key,
      @NotNull StatusModel oldModel,
      @NotNull StatusModel newModel,
      @Nullable GitRepositoryHandle gitRepo,
      @Nullable GitRepoSnapshot node,
      boolean isIncremental) {
    callback.onModelChanged(key, oldModel, newModel);

    // Stores that are not incremental, or that are for other keys, leave the queue untouched.
    if (isIncremental && key.equals(owner.repository)) {
      synchronized (owner.pendingPaths) {
        // Example: with the queue at {a, b, c} and this pass having covered {a, b}, removal leaves
        // {c}, and another refresh is scheduled for it.
        owner.pendingPaths.removeAll(pathsToRefresh);
      }

      // Paths queued in the meantime need another refresh
      synchronized (owner.pendingPaths) {
        if (owner.pendingPaths.size() > 0) {
          ModelRefresher.LOG.warn(
              "Model "
                  + newModel.getRepositoryDirectory()
                  + " refreshed successfully, but there are still paths remaining; "
                  + "triggering a new refresh ("
                  + owner.pendingPaths
                  + ")");

          // Called while this thread holds the pendingPaths monitor. refreshRepository
          // synchronizes on the same monitor again, which Java monitors allow.
          owner.refreshRepository(repo, callback, progress, stamp);
        }
      }

      fireRefreshed(gitRepo, node);

      return newModel;
    } else {
      fireRefreshed(gitRepo, node);
      return newModel;
    }
  }

  private void fireRefreshed(@Nullable GitRepositoryHandle gitRepo, @Nullable GitRepoSnapshot node) {
    if (gitRepo != null && node != null) {
      owner.notifyRefreshed(
          progress,
          gitRepo,
          node,
          new CachingGitConfigReader(environment));
    }
  }

}
