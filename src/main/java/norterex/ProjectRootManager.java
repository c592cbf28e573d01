/*
 * Tracks a project's repository roots and keeps per-repository background work in step with them.
 * As a FileHandler it opens or reuses a RepoModel. Adding a root registers it with the listeners
 * and the change tracker and starts a refresh. Removing one reverses that and cancels work for
 * every tracked node. syncRoots, reached from ProjectRootListener on each tree change and after a
 * full scan, compares the directories recorded in rootIndex with the scanners the controller still
 * shows. It schedules tasks for new ones and cancels tasks for ones that have vanished.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ProjectRootManager implements FileHandler {

  private static final Logger2 logger = LoggerFactory.getLogger("norterex.project.ui");

  private final ListenerList notifier;
  private final ProjectRefreshManager scanScheduler;
  private final SvnCloneManager cacheManager;
  private final RepositoryRefresher changeTracker;
  private final IdleTaskScheduler taskQueue;
  private final ContentFrame taskOwner;
  /**
   * For each root directory, holds the repository directories whose root tasks are scheduled. It
   * is read and written only under this object's lock, while the scheduling calls themselves run
   * outside it.
   */
  private final FileSet<File,File> rootIndex = FileSet.create();
  private final RepositoryPool store;
  private final GitExecutableProvider2 pathResolver;
  private final RepositoryProblemManager workflow;

  public ProjectRootManager(ListenerList notifier,
                            RepositoryRefresher changeTracker,
                            ProjectRefreshManager scanScheduler,
                            CollectorProvider collectorProvider,
                            SvnCloneManager cacheManager,
                            TaskQueue queue,
                            EnvironmentFactory environmentFactory,
                            Scheduler scheduler,
                            IdleTaskScheduler taskQueue,
                            ContentFrame taskOwner,
                            @NotNull ItemObserver observer,
                            @NotNull NotificationGroup notificationGroup,
                            @NotNull RepositoryPool store,
                            @NotNull GitExecutableProvider2 pathResolver,
                            @NotNull HostingProviders hostingProviders,
                            @NotNull ActionHandler actionHandler,
                            @NotNull ReviewLicense reviewLicense,
                            @NotNull TrialState trialState,
                            @NotNull HttpProxySettings proxySettings,
                            @NotNull ProxyCredentials proxyCredentials,
                            @NotNull TaskContext taskContext,
                            @NotNull DialogParent parent) {
    this.notifier = notifier;
    this.scanScheduler = scanScheduler;
    this.cacheManager = cacheManager;
    this.changeTracker = changeTracker;
    this.taskQueue = taskQueue;
    this.taskOwner = taskOwner;
    this.store = store;
    this.pathResolver = pathResolver;
    workflow = new RepositoryProblemManager(queue,
                                            environmentFactory,
                                            scheduler,
                                            taskQueue,
                                            observer,
                                            notificationGroup,
                                            pathResolver,
                                            collectorProvider,
                                            hostingProviders,
                                            actionHandler,
                                            reviewLicense,
                                            trialState,
                                            proxySettings,
                                            proxyCredentials,
                                            taskContext,
                                            parent);
    // The listener is registered last, after every field is set, because it calls back into
    // syncRoots.
    notifier.addListener(new ProjectRootListener(this));
  }

  @Override
  @NotNull
  public RepoModel resolve(@NotNull File file, @Nullable Object cacheKey) {
    // cacheKey must be null or a RepoModel; anything else fails the cast with ClassCastException.
    return getOrCreateRoot(file, (RepoModel)cacheKey);
  }

  @Override
  public void handleUpdate(@NotNull Object root) {
    scanRoot((RepoModel)root);
  }

  @Override
  public void handleRemove(@NotNull Object root) {
    removeRoot((RepoModel)root);
  }

  @Override
  public void handleAdd(@NotNull Object root) {
    addRoot((RepoModel)root);
  }

  @NotNull
  public RepoModel getOrCreateRoot(@NotNull File root, @Nullable RepoModel cached) {
    // A supplied cached model is reused; otherwise a new model is opened.
    if (cached != null) {
      return cached;
    }
    // The reporter comes from the problem manager, so problems raised by the opened model reach
    // it.
    RepoModel result = RepoModel.open(root, store, pathResolver, workflow.createReporter(), true);
    return result;
  }

  public void addRoot(@NotNull RepoModel root) {
    // Listeners and the change tracker learn of the root before its refresh starts.
    notifier.accept(root);
    changeTracker.register(root);
    scanScheduler.refresh(root, Collections.emptyList(), true, true, false, null);
  }

  public void removeRoot(@NotNull RepoModel root) {
    notifier.acceptEnd(root);
    changeTracker.unregister(root);
    scanScheduler.cancelPath(root);
    // Cancels work for every tracked node's directory, including directories that were never
    // scheduled, such as those of non-VALID scanners.
    for (RepoScanner2 node : (Collection<RepoScanner2>) root.getTrackedNodes()) {
      unscheduleRootTasks(root, node.getDirectory());
    }
  }

  public void scanRoot(@NotNull RepoModel root) {
    logger.info("Starting to scan " + root.getRootDir());
    // A single filter covers the whole tree from UnixPath.ROOT at infinite depth, and the lambda
    // runs once the scan finishes.
    scanScheduler.refresh(root, Collections.singletonList(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)), false, true, false, () -> {
      logger.info("Root '" + root.getRootDir() + "' scanned.");
      // A parent-first copy by key makes the log list each repository before the ones nested in
      // it.
      Collection<RepoScanner2> testCopy = CollectionUtils.sortedCopy(root.getTrackedNodes(),
                                                                         (left, right)->PathComparator.PARENT_FIRST.compareKeys(((RepoScanner2) left).getKey(), ((RepoScanner2) right).getKey()));
      for (RepoScanner2 node : testCopy) {
        RemoteInfo info = node.getState();
        if (info != null) {
          logger.info("  " + node.getKey() + ": " + info.getRemotes() + ", " + info.getWorkTrees());
        } else {
          logger.info("  " + node.getKey());
        }
      }
      // Reconciles tasks against the freshly scanned tree using a controller that the model's
      // session provides.
      root.runInSession((controller)->syncRoots(controller));
    });
  }

  public void dispose() {
    taskQueue.unregisterAll(taskOwner);
    cacheManager.cancelAll();
    scanScheduler.cancel();
    workflow.unscheduleAll();
  }

  void syncRoots(TreeController controller) {
    RepoModel root = (RepoModel)controller.getRoot();
    File rootDir = root.getRootDir();
    Set<File> toRemove;
    synchronized(this) {
      // Takes and clears the root's entry under the lock, and directories still shown are put back
      // below. For example, the index holds A and B and the controller shows A and C. A is removed
      // from toRemove and re-put, C gets tasks scheduled, and B stays in toRemove and is
      // unscheduled.
      toRemove = new HashSet<>(rootIndex.get(rootDir));
      rootIndex.removeAll(rootDir);
    }
    for (RepoScanner2 scanner : (Collection<RepoScanner2>) root.getTrackedNodes()) {
      // Scanners the controller no longer shows are skipped, so their directories stay in toRemove
      // and lose their tasks.
      if (controller.findNodeFor(scanner.getKey()) == null) {
        continue;
      }
      File key = scanner.getDirectory();
      if (!toRemove.remove(key)) {
        scheduleRootTasks(root, scanner);
      } else {
        synchronized(this) {
          rootIndex.put(rootDir, key);
        }
      }
    }
    for (File file : toRemove) {
      unscheduleRootTasks(root, file);
    }
  }

  private void scheduleRootTasks(RepoModel root, RepoScanner2 scanner) {
    File rootDir = root.getRootDir();
    // Non-VALID scanners get no tasks and no rootIndex entry, so a later sync tries them again.
    if (scanner.getMode() != ValidityStatus.VALID) {
      return;
    }

    logger.debug("Scheduling root-related tasks for " + scanner.getDirectory() + ".");

    File file = scanner.getDirectory();
    synchronized(this) {
      rootIndex.put(rootDir, file);
    }
    taskQueue.registerIfAbsent(file, taskOwner);
    // A clone is scheduled only for scanners that report a dirty entry, while workflow tasks are
    // scheduled for all of them.
    if (scanner.hasDirtyEntry()) {
      UnixPath view = scanner.resolveNode(UnixPath.ROOT);
      cacheManager.scheduleClone(scanner, view);
    }
    UnixPath view = scanner.resolveNode(UnixPath.ROOT);
    workflow.scheduleRootTasks(scanner, view);
  }

  private void unscheduleRootTasks(RepoModel root, File file) {
    logger.debug("Unscheduling root-related tasks for " + file + ".");

    cacheManager.cancelClone(file);

    taskQueue.unregisterIfRegistered(file, taskOwner);
    synchronized(this) {
      rootIndex.remove(root.getRootDir(), file);
    }
    workflow.unschedule(file);
  }

}
