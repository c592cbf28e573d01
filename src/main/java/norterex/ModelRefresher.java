/*
 * Keeps the status model of one repository current. refreshModel builds a model directly from a
 * given snapshot. refreshPaths adds paths to the shared pendingPaths set and schedules a task that
 * takes the repository lock and runs refreshRepositoryLocked. refreshPathsChecked instead waits
 * for the scheduler to go idle and then runs the same locked refresh on the calling thread.
 * RefreshCallback2 receives each stored model, removes the refreshed paths from pendingPaths, and
 * schedules another pass if paths were queued in the meantime.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ModelRefresher {

  /**
   * Also used by RefreshCallback2 for its warnings.
   */
  static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.model");

  /**
   * Package-visible so that RefreshCallback2 can tell stores for this repository from stores for
   * other keys.
   */
  final ModelKey repository;
  private final WtIndexSettings repositoryProvider;
  private final RepositoryLocker lockerProvider;
  private final NodeCacheProvider nodeCacheProvider;
  private final TrackingSettings statusCache;
  private final Scheduler environmentFactory;
  private final RefreshScheduler cacheRunner;

  /**
   * Shared with RefreshCallback2. Every shown access synchronizes on the set itself.
   */
  final Set pendingPaths = new HashSet<>();

  public ModelRefresher(
      @NotNull ModelKey repository,
      @NotNull WtIndexSettings repositoryProvider,
      @NotNull RepositoryLocker lockerProvider,
      @NotNull NodeCacheProvider nodeCacheProvider,
      @NotNull TrackingSettings statusCache,
      @NotNull Scheduler environmentFactory,
      @NotNull RefreshScheduler cacheRunner) {
    this.repository = repository;
    this.repositoryProvider = repositoryProvider;
    this.lockerProvider = lockerProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.statusCache = statusCache;
    this.environmentFactory = environmentFactory;
    this.cacheRunner = cacheRunner;
  }

  @NotNull
  public StatusModel refreshModel(
      @NotNull GitRepoSnapshot repo,
      @NotNull GitRepositoryHandle gitRepo,
      @NotNull Collection paths,
      @NotNull StatusModel model,
      @NotNull ProblemReporter reporter,
      @NotNull CancelToken cancel
  ) throws TaskCancelledException {

    // The snapshot's root must resolve to the key's repository directory.
    Assertions.check(repo.resolve(UnixPath.ROOT).equals(repository.getRepositoryDirectory()));

    WtIndexMode mode = repositoryProvider.getMode();
    // Without an index mode nothing is scanned, and an empty model is returned.
    if (mode == null) {
      return StatusModel.empty(repository);
    }

    // Takes a fresh stamp from the locker without taking the lock.
    Stamp stamp = lockerProvider.nextStamp();
    ClientConfig clientConfig = environmentFactory.createClientEnvironmentGlobals();
    RepoModelRefresher refresher = new RepoModelRefresher(
        mode,
        statusCache.getTrackingMode(),
        clientConfig.getPool(),
        new CachingGitConfigReader(clientConfig),
        clientConfig.getGitExecutable(),
        true,
        stamp,
        reporter);

    try {
      StatusModel result = refresher.buildModel(repository, repo, paths, model, gitRepo, cancel);
      updateOutdatedStats(refresher, clientConfig.getGitExecutable());

      // The problem check runs only when ScanFactory decides that these paths call for a full
      // scan.
      if (ScanFactory.needsFullScan(paths)) {
        notifyRefreshed(
            reporter,
            gitRepo,
            repo,
            new CachingGitConfigReader(clientConfig));
      }

      return result;
    } catch (OperationCancelledException cancelled) {
      throw new TaskCancelledException();
    } catch (NorteRexException e) {
      LOG.error(e.getMessage(), e);
      return StatusModel.empty(repository);
    }
  }

  public void refreshPaths(
      @NotNull Collection paths,
      @NotNull ModelCallback callback,
      @NotNull ProblemReporter reporter,
      @NotNull Stamp issueStamp
  ) {
    WtIndexMode mode = repositoryProvider.getMode();
    if (mode == null) {
      return;
    }

    // Paths stay queued until an incremental store for this repository removes them, so repeated
    // calls merge into a single set.
    synchronized (pendingPaths) {
      pendingPaths.addAll(paths);
    }

    refreshRepository(mode, callback, reporter, issueStamp);
  }

  public void refreshPathsChecked(
      @NotNull Collection paths,
      @NotNull ModelCallback callback,
      @NotNull ProblemReporter reporter,
      @NotNull Stamp issueStamp,
      @NotNull CancelToken cancel
  ) throws OperationCancelledException {
    WtIndexMode mode = repositoryProvider.getMode();
    if (mode == null) {
      return;
    }

    // Combine the pending paths with the requested ones
    final Set currentPendingPaths;
    // Copies the queue and adds the requested paths to the copy; the request itself is not added
    // to pendingPaths.
    synchronized (pendingPaths) {
      currentPendingPaths = new HashSet<>(pendingPaths);
      currentPendingPaths.addAll(paths);
    }

    // Wait for current refresh to finish
    cacheRunner.waitIdle();

    try {
      // refreshRepositoryLocked may throw TaskCancelledException without declaring it
      if (false) {
        throw (TaskCancelledException) null;
      }
      // Runs under the repository lock on the caller's thread, after the scheduler reported idle.
      refreshRepositoryLocked(mode, callback, reporter, issueStamp, currentPendingPaths, cancel);
    } catch (TaskCancelledException cancelException) {
      // Cancellation reaches the caller as OperationCancelledException.
      throw new OperationCancelledException(cancelException);
    }
  }

  /**
   * Runs the repository problem check for the root. Failures are logged with their message only
   * and are not rethrown.
   */
  void notifyRefreshed(
      ProblemReporter reporter,
      GitRepositoryHandle gitRepo,
      GitRepoSnapshot node,
      GitConfigReader configReader2) {
    try {
      RepositoryProblemChecker.checkCommit(reporter, configReader2, UnixPath.ROOT, gitRepo, node);
    } catch (NorteRexException e) {
      LOG.error(e.getMessage());
    }
  }

  void refreshRepository(
      @NotNull WtIndexMode mode,
      @NotNull ModelCallback callback,
      @NotNull ProblemReporter reporter,
      @NotNull Stamp issueStamp) {
    final Set pendingPaths2;
    synchronized (pendingPaths) {
      // The task uses this snapshot. Paths added after this point are picked up by the follow-up
      // refresh that RefreshCallback2 schedules.
      pendingPaths2 = new HashSet<>(pendingPaths);
    }
    // Schedule a refresh task with correct paths
    cacheRunner.schedule((cancel) -> {
      refreshRepositoryLocked(mode, callback, reporter, issueStamp, pendingPaths2, cancel);
    });
  }

  /**
   * Holds the repository lock for the whole refresh, and the refresher uses that guard's stamp.
   */
  private void refreshRepositoryLocked(
      @NotNull WtIndexMode mode,
      @NotNull ModelCallback callback,
      @NotNull ProblemReporter reporter,
      @NotNull Stamp issueStamp,
      Set pendingPaths3,
      @NotNull CancelToken cancel) {
    try (LockGuard lockGuard = lockerProvider.lock()) {
      LOG.debug("Locked " + Debug.describe(lockerProvider));
      try {
        // Retrieve cache inside lock
        GraphLogModel nodeCache = nodeCacheProvider.getNodeCache();

        // When there is no node cache, or its snapshot is not VALID, the callback's model is
        // replaced with an empty one and nothing is scanned.
        if (nodeCache == null) {
          reportUnchanged(repository, callback);
          return;
        }

        GitRepoSnapshot repo = nodeCache.getCurrent().getRepository();
        if (repo.getMode() != ValidityStatus.VALID) {
          reportUnchanged(repository, callback);
          return;
        }

        ClientConfig clientConfig = environmentFactory.createClientEnvironmentGlobals();
        RepoModelRefresher refresher = new RepoModelRefresher(
            mode,
            statusCache.getTrackingMode(),
            clientConfig.getPool(),
            new CachingGitConfigReader(clientConfig),
            clientConfig.getGitExecutable(),
            true,
            lockGuard.getStamp(),
            reporter);

        try {
          refresher.refresh(
              repo.getDirectory(),
              (file, model) -> {
                Assertions.check(file.equals(repo.getDirectory()));
                return nodeCache.refreshRepository(model);
              },
              repository,
              issueStamp,
              pendingPaths3,
              cancel,
              new RefreshCallback2(
                  this,
                  callback,
                  pendingPaths3,
                  mode,
                  reporter,
                  issueStamp,
                  clientConfig));

          updateOutdatedStats(refresher, clientConfig.getGitExecutable());

          // Reached only after a successful refresh. Cancellation and errors never signal the end
          // of a refresh.
          callback.onRefreshFinished();
        } catch (OperationCancelledException cancelled) {
          // On cancellation the model is left as it is, and the paths stay in pendingPaths for a
          // later pass.
          LOG.info("Refreshing " + repo.getDirectory() + " cancelled.");
        } catch (NorteRexException ex) {
          LOG.error(ex.getMessage(), ex);
          reportUnchanged(repository, callback);
        }
      } finally {
        LOG.debug("Unlocked " + Debug.describe(lockerProvider));
      }
    }
  }

  private void reportUnchanged(@NotNull ModelKey key, @NotNull ModelCallback callback) {
    // Requires that the callback already holds a model for the key; that model is then replaced by
    // an empty one.
    StatusModel oldModel = Assertions.checkNotNull(callback.lookup(key));
    callback.onModelChanged(key, oldModel, StatusModel.empty(key));
  }

  private static void updateOutdatedStats(
      @NotNull RepoModelRefresher refresher, @NotNull GitRunner runner) {
    // Runs a non-forced index update for each repository that the refresher reported as scanned.
    for (RepositoryRoot p : refresher.getScannedRepos()) {
      LOG.info("Stats information for " + p.getDirectory() + " outdated, updating now.");
      new IndexUpdateCommand(p, runner).refresh(false);
    }
  }

}
