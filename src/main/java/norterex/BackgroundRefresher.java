/*
 * Keeps favorite Git repositories refreshed in the background. File change events reach
 * pendingChanges through FileChangeListener. A one-shot RefreshTimer, which resetTimer rearms only
 * while a qualifying window is active, runs runScan on the executor. runScan reserves a background
 * slot with OperationTracker and hands each pending change to every WatchedPath whose directory
 * contains it. It waits until a repository's changes have been quiet for idleDelayMillis, then
 * refreshes the repositories whose changes are newer than their last status check. syncMonitors,
 * queued through RepositoryChangeListener, keeps watchedPaths and the file monitor's watches
 * matched to the current favorite set.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class BackgroundRefresher {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.repository.backgroundScan");

    /**
     * Read in seconds and multiplied by 1000, so the default 15 gives 15000 ms. Until this long
     * after construction, runScan only calls resetTimer and returns.
     */
    private static final int initialDelayMillis = SystemProps.getIntProperty("repositories.background.scan.initialDelay",
            0, Integer.MAX_VALUE, 15) * 1000;
    /**
     * Quiet period in milliseconds (the default 1 gives 1000) that every change of a watched path
     * must have passed before runScan refreshes that repository.
     */
    private static final int idleDelayMillis = SystemProps.getIntProperty("repositories.background.scan.idleDelay",
            0, Integer.MAX_VALUE, 1) * 1000;
    /**
     * Prompt shown while no favorite Git repository exists. It is written under the
     * BackgroundRefresher.class lock, both in favoriteRepositories and in
     * FavoritesNotice.scheduleReminder, which sets it back to null.
     */
    static Notification favoritesNotice;

    /**
     * Maps each favorite repository directory to its WatchedPath. syncMonitors adds and removes
     * entries, and runScan holds this map's lock while it fills and clears each entry's changes.
     */
    private final Map watchedPaths = new HashMap();
    /**
     * Latest FileChangeEvent per changed file since the last scan. A newer event for the same file
     * replaces the older one, and runScan empties the map after copying its entries into
     * watchedPaths.
     */
    private final Map pendingChanges = new HashMap();
    private final ClientContext repositories;
    private final FileActions repositoryStatus;
    private final PrioritizedEnvironmentFactory repositoryOperations;
    private final ItemObserver repositoryGroup;
    private final FileMonitor fileWatcher;
    private final RepositoryOptions activityChecker;
    private final OperationTracker operationTracker;
    private final FrameManager windowTracker;
    /**
     * One-shot RefreshTimer with a 1000 ms delay; it is armed again only through resetTimer.
     */
    private final ReschedulableTask scanTimer;
    /**
     * Start of the initialDelayMillis window that is checked at the top of runScan.
     */
    private final long createdTimeMillis;
    /**
     * If it is still running, the refresh loop stops; adjustPendingCommands brackets each
     * repository update.
     */
    private final GitBackgroundTask scanThread;
    /**
     * Directories whose refresh was postponed because Git reported an unfinished operation. The
     * next runScan adds their repositories without a change filter and then clears the set.
     */
    private final Set deferredFiles = new HashSet();
    /**
     * Guards scanActive and every reschedule or cancel of scanTimer, so updateScanState and
     * resetTimer always see a consistent pair.
     */
    private final Object stateLock = new Object();
    /**
     * True while at least one non-disposed, active IndexedProject or LogView4 frame exists, as
     * last computed by updateScanState; resetTimer does nothing while it is false.
     */
    private boolean scanActive;

    /**
     * Collects the repositories that are both favorite and Git, and as a side effect manages the
     * shared favoritesNotice. An empty result creates and enables a notice if none is pending; a
     * non-empty result drops the reference. Example: one favorite Git repository and one favorite
     * non-Git repository give a set of one and clear the notice.
     */
    public static Set favoriteRepositories(@NotNull ClientContext repositories, @NotNull ItemObserver repositoryGroup) {
        if (repositories == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (repositoryGroup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            Set allRepos = repositories.getRepositories();
            Set result = new HashSet();
            Iterator iterator = allRepos.iterator();

            while(iterator.hasNext()) {
                Repository repo = (Repository)iterator.next();
                if (repo.isFavorite() && repo.isGit()) {
                    result.add(repo);
                }
            }

            // Uses the same class lock as FavoritesNotice.scheduleReminder, so only one notice is
            // created when several callers find no favorites at once.
            synchronized(BackgroundRefresher.class) {
                if (result.isEmpty()) {
                    if (favoritesNotice == null) {
                        favoritesNotice = new FavoritesNotice("repositories-no-favorites", (String)null, "Mark repositories as 'favorite' for automatic background refresh.", Severity2.INFO, (NotificationGroup)null, true, repositoryGroup);
                        favoritesNotice.refreshEnabled();
                    }
                } else {
                    favoritesNotice = null;
                }
            }

            return result;
        }
    }

    /**
     * Builds the refresher and wires it up. Repository events are routed to scheduleSync and
     * watches are synced once more. Then, synchronously on the UI thread, the taskbar callback is
     * registered and the scan state is computed before this method returns.
     */
    public static void start(@NotNull ClientContext repositories, @NotNull final FileActions status, @NotNull final RepositoryOptions activityChecker, @NotNull final PrioritizedEnvironmentFactory repositoryOperations, @NotNull ItemObserver repositoryGroup, @NotNull FileMonitor watchService, @NotNull final OperationTracker operationTracker, @NotNull FrameManager windowTracker, @NotNull TaskContext executor) {
        if (repositories == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (status == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (activityChecker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (repositoryOperations == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (repositoryGroup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (watchService == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (operationTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else if (windowTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        } else if (executor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
        } else {
            final BackgroundRefresher scanner = new BackgroundRefresher(repositories, status, repositoryOperations, repositoryGroup, watchService, activityChecker, operationTracker, windowTracker, executor);
            repositories.addListener(new RepositoryChangeListener(scanner));
            // The constructor has already synced. This second pass starts watches only for
            // favorites that appeared in between, because paths already in watchedPaths are
            // reused.
            scanner.syncMonitors();
            UiThread.syncExec(new Runnable() {
                @Override
                public void run() {
                    UiThread.scheduleTaskBar((shell, otherShell) -> scanner.updateScanState());
                    // Sets scanActive for the windows that are open now; until this runs,
                    // resetTimer leaves the timer unscheduled.
                    scanner.updateScanState();
                }
            });
        }
    }

    private BackgroundRefresher(@NotNull ClientContext repositories, @NotNull FileActions status, @NotNull PrioritizedEnvironmentFactory repositoryOperations, @NotNull ItemObserver repositoryGroup, @NotNull FileMonitor fileWatcher, RepositoryOptions activityChecker, @NotNull OperationTracker operationTracker, @NotNull FrameManager windowTracker, @NotNull TaskContext executor) {
        if (repositories == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (status == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (repositoryOperations == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (repositoryGroup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (fileWatcher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (operationTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else if (windowTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        } else if (executor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
        } else {
            this.repositories = repositories;
            this.repositoryStatus = status;
            this.repositoryOperations = repositoryOperations;
            this.repositoryGroup = repositoryGroup;
            this.fileWatcher = fileWatcher;
            this.activityChecker = activityChecker;
            this.operationTracker = operationTracker;
            this.windowTracker = windowTracker;
            this.createdTimeMillis = System.currentTimeMillis();
            // Passing false for the repeating flag means each scan fires once, and the next one
            // depends on resetTimer.
            this.scanTimer = new RefreshTimer(this, 1000L, false, activityChecker, executor);
            // scanActive is still false here, so this call has no effect; syncMonitors then
            // registers the initial watches.
            this.resetTimer();
            this.syncMonitors();
            this.scanThread = new GitBackgroundTask("Background scan");
        }
    }

    /**
     * Reached from the file monitor through FileChangeListener. It stores the event under its
     * file, replacing an earlier one, then asks the timer to reschedule; nothing is scheduled
     * while scanActive is false.
     */
    private void recordChange(FileChangeEvent change) {
        synchronized(this.pendingChanges) {
            this.pendingChanges.put(change.getFile(), change);
            synchronized(this.stateLock) {
                this.resetTimer();
            }
        }
    }

    /**
     * Recomputes scanActive from the open frames and starts or stops the timer when the state
     * changes. It runs in start's UI-thread task and from the callback registered there.
     */
    private void updateScanState() {
        synchronized(this.stateLock) {
            boolean active = false;
            Iterator iterator = this.windowTracker.getFrames().iterator();

            while(iterator.hasNext()) {
                ContentFrame frame = (ContentFrame)iterator.next();
                Shell shell = frame.getShell();
                // A frame counts only if its shell is not disposed, is the active shell, and the
                // frame is an IndexedProject or LogView4; one such frame is enough.
                if (!shell.isDisposed() && DpiUtil.isActiveShell(shell) && (frame instanceof IndexedProject || frame instanceof LogView4)) {
                    active = true;
                }
            }

            this.scanActive = active;
            if (active) {
                // Resetting only when nothing is scheduled leaves an already pending scan as it is
                // each time the callback fires.
                if (!this.scanTimer.isScheduled()) {
                    LOG.info("Starting background refreshing.");
                    this.resetTimer();
                }
            } else if (this.scanTimer.isScheduled()) {
                LOG.info("Stopping background refreshing.");
                this.scanTimer.cancel();
            }

        }
    }

    /**
     * Runs one scan round, started on the executor by BackgroundScanRunnable. During the startup
     * delay, or while OperationTracker refuses a slot, it only reschedules. Otherwise it builds a
     * FileSet of repositories to refresh and refreshes them in NodeComparator order. The outer
     * finally always releases the slot and rearms the timer when any step asked for it.
     */
    final void runScan() {
        long now = System.currentTimeMillis();
        if (now < this.createdTimeMillis + (long)initialDelayMillis) {
            this.resetTimer();
        } else {
            boolean reschedule = false;
            // describeBusy() reserves a background slot when it returns null; finishBackground() releases it.
            if (this.operationTracker.describeBusy() != null) {
                // A refused slot needs no finishBackground; the round is simply retried after the
                // timer delay.
                this.resetTimer();
            } else {
                try {
                    FileSet needsRefresh;
                    try {
                        // An IOException here is only logged, and the scan goes on with whatever
                        // is already in pendingChanges.
                        this.fileWatcher.collectNow();
                    } catch (IOException ex) {
                        LOG.error(ex.getMessage());
                    }

                    needsRefresh = FileSet.create();
                    // Locks nest as watchedPaths, then pendingChanges, and later watchedPaths,
                    // then deferredFiles. Changes to this order must stay consistent with
                    // recordChange, which holds pendingChanges while it takes stateLock.
                    synchronized(this.watchedPaths) {
                        synchronized(this.pendingChanges) {
                            Iterator changeIterator = this.pendingChanges.keySet().iterator();

                            while(changeIterator.hasNext()) {
                                File file = (File)changeIterator.next();
                                FileChangeEvent chg = (FileChangeEvent)this.pendingChanges.get(file);
                                Iterator pathIterator = this.watchedPaths.keySet().iterator();

                                while(pathIterator.hasNext()) {
                                    File path = (File)pathIterator.next();
                                    UnixPath rel = PathUtils2.relativize(path, file);
                                    // A non-null relative path means the changed file lies under
                                    // this watched directory. The change is copied to every
                                    // watched path that contains it.
                                    if (rel != null) {
                                        ((WatchedPath)this.watchedPaths.get(path)).changes.add(new PendingChange(rel, chg.getDepth(), chg.getTimestamp()));
                                    }
                                }
                            }

                            // The map is cleared only after the changes are handed out. An event
                            // that recordChange adds during the loop must wait for this lock and
                            // lands in the next round.
                            this.pendingChanges.clear();
                        }

                        synchronized(this.deferredFiles) {
                            Iterator deferredIterator = this.deferredFiles.iterator();

                            while(deferredIterator.hasNext()) {
                                File file = (File)deferredIterator.next();
                                // A directory no longer known to the repository store is dropped.
                                // Other postponed repositories are added with no changes, which
                                // later makes them refresh without the hasChangeIn filter.
                                Repository repo = this.repositories.findRepository(file);
                                if (repo == null) {
                                    continue;
                                }

                                needsRefresh.add(repo);
                            }

                            this.deferredFiles.clear();
                        }

                        Iterator watchedIterator = this.watchedPaths.keySet().iterator();

                        while(watchedIterator.hasNext()) {
                            File path = (File)watchedIterator.next();
                            // Paths inside a visible repository are skipped here and keep their
                            // collected changes for a later round.
                            if (!this.isScanAllowed(path)) {
                                continue;
                            }

                            Repository repo = this.repositories.findRepository(path);
                            if (repo == null) {
                                continue;
                            }

                            // The status entry's checkedAt time is the baseline that decides which
                            // changes count as new.
                            FileStatus4 status = Assertions.checkNotNull(this.repositoryStatus.getStatus(repo.getAbsoluteDirectory(), true));
                            WatchedPath watched = (WatchedPath)this.watchedPaths.get(path);
                            if (watched == null) {
                                continue;
                            }

                            long actualTime = status.getCheckedAt();
                            // A checkedAt of 0 sends the whole repository to refresh, and its
                            // collected changes stay in place for the next round.
                            if (actualTime == 0L) {
                                needsRefresh.add(repo);
                            } else if (this.hasRecentChanges(watched.changes, now)) {
                                reschedule = true;
                            } else {
                                // Only changes stamped after the last check become scan filters;
                                // all others are discarded by the clear that follows.
                                Set changes = this.collectChanges(watched.changes, actualTime);
                                watched.changes.clear();
                                if (!changes.isEmpty()) {
                                    needsRefresh.putAll(repo, changes);
                                }
                            }
                        }
                    }

                    LOG.info("Running background refresh: " + needsRefresh.keySet());
                    // Sorting makes repositories refresh in NodeComparator order rather than in
                    // hash-set order.
                    Iterator repoIterator = CollectionUtils.sortedCopy(needsRefresh.keySet(), NodeComparator.INSTANCE).iterator();

                    while(repoIterator.hasNext()) {
                        Repository repo = (Repository)repoIterator.next();
                        // Returning leaves the remaining repositories for a later round. The
                        // finally still releases the slot, but it reschedules only if an earlier
                        // step set the flag.
                        if (!this.activityChecker.isRefreshAllowed()) {
                            return;
                        }

                        Set changes = needsRefresh.get(repo);
                        File dir = repo.getAbsoluteDirectory();
                        // An empty change set skips the filter and refreshes the whole repository.
                        // Otherwise the repository is skipped unless hasChangeIn finds a matching
                        // item.
                        if (changes.size() > 0 && !hasChangeIn(changes, dir)) {
                            continue;
                        }

                        // Foreground work stops the round; setting reschedule before returning
                        // lets the finally arm the timer again.
                        if (this.operationTracker.isBusy()) {
                            reschedule = true;
                            return;
                        }

                        // A still-running scan thread ends the round without setting reschedule.
                        if (this.scanThread.isRunning()) {
                            return;
                        }

                        // unstage and adjustPendingCommands are undone in reverse order in the
                        // finally below. This also happens when the repository is deferred through
                        // continue.
                        this.repositoryStatus.unstage(dir, true);
                        this.scanThread.adjustPendingCommands(true);

                        try {
                            // The environment is created with priority argument 2, and
                            // try-with-resources closes it even on the continue path.
                            try (ClientEnvironment repoEnv = this.repositoryOperations.createPrioritizedEnvironment(new DirectoryRepository(dir), 2)) {
                                if (repoEnv.isValidRepository()) {
                                    // A repository in the middle of an unfinished Git operation is
                                    // not updated now. Its directory goes to deferredFiles and the
                                    // timer is rearmed, so the next round retries it as a full
                                    // refresh.
                                    if (GitRepositoryHandle.hasUnfinishedOperation(dir, true, repoEnv.getGitCommand().getFs())) {
                                        LOG.warn("Postponing background refresh of in-progress repository '" + dir + "'.");
                                        synchronized(this.deferredFiles) {
                                            this.deferredFiles.add(dir);
                                            reschedule = true;
                                        }
                                        continue;
                                    }

                                    RepositoryStateUpdater.updateLocalState(dir, this.activityChecker, repoEnv, this.repositoryStatus, this.scanThread.getState());
                                }
                            }
                        } catch (NorteRexException ex) {
                            // The exception is logged and the loop moves on to the next
                            // repository.
                            LOG.error(ex.getMessage());
                        } finally {
                            this.scanThread.adjustPendingCommands(false);
                            this.repositoryStatus.unstage(dir, false);
                        }
                    }
                } finally {
                    // Balances the slot reserved by describeBusy, even after an exception or an
                    // early return; OperationTracker then runs its registered background
                    // operations.
                    this.operationTracker.finishBackground();
                    if (reschedule) {
                        this.resetTimer();
                    }

                }
            }
        }
    }

    /**
     * Returns false when the directory or any ancestor belongs to a repository whose isVisible is
     * true, which keeps visible repositories out of background scans. The walk ends at the root,
     * where getParentFile returns null.
     */
    private boolean isScanAllowed(File dir) {
        while(dir != null) {
            Repository repo = this.repositories.findRepository(dir);
            if (repo != null && repo.isVisible()) {
                return false;
            }

            dir = dir.getParentFile();
        }

        return true;
    }

    /**
     * Reconciles watchedPaths with the current favorite Git repositories. Under the map lock it
     * reuses existing entries, creates entries for new favorites and removes the rest. After
     * releasing the lock it starts monitors for the new entries, stops them for the removed ones
     * and rearms the timer. Example: watched {A, B} and favorites {B, C} start C, stop A and leave
     * B untouched.
     */
    private void syncMonitors() {
        Set incomplete = new HashSet();
        Set surplus;
        synchronized(this.watchedPaths) {
            // Every current entry starts out as surplus; each favorite that is still present is
            // taken out below.
            surplus = new HashSet(this.watchedPaths.values());
            Iterator repoIterator = CollectionUtils.sortedCopy(favoriteRepositories(this.repositories, this.repositoryGroup), NodeComparator.INSTANCE).iterator();

            while(repoIterator.hasNext()) {
                Repository repo = (Repository)repoIterator.next();
                if (repo.isFavorite() && repo.isGit()) {
                    File dir = repo.getAbsoluteDirectory();
                    WatchedPath watchedPath = (WatchedPath)this.watchedPaths.get(dir);
                    if (watchedPath == null) {
                        // On Windows a non-canonical directory only logs a warning; the directory
                        // as given is still used as the map key and the watched path.
                        if (Platform2.isWindows() && !FileUtils2.canonicalFileOrSelf(dir, LOG).equals(dir)) {
                            LOG.warn("Path '" + dir + "' is not canonical. There might be file-monitoring problems.");
                        }

                        watchedPath = new WatchedPath(dir, new FileChangeListener(this));
                        this.watchedPaths.put(dir, watchedPath);
                        incomplete.add(watchedPath);
                    }

                    surplus.remove(watchedPath);
                }
            }

            Iterator surplusIterator = surplus.iterator();

            while(surplusIterator.hasNext()) {
                WatchedPath watchedPath = (WatchedPath)surplusIterator.next();
                this.watchedPaths.remove(watchedPath.path);
            }
        }

        Iterator watchIterator = incomplete.iterator();

        while(watchIterator.hasNext()) {
            WatchedPath watchedPath = (WatchedPath)watchIterator.next();
            LOG.info("Starting to monitor " + watchedPath.path + " for changes.");

            try {
                // The monitor watches the Git directory supplied by MonitoredFileSupplier and
                // reports to this entry's own listener.
                this.fileWatcher.watch(watchedPath.path, new MonitoredFileSupplier(this, watchedPath), watchedPath.listener);
            } catch (IOException ex) {
                LOG.error(ex.getMessage());
            }
        }

        watchIterator = surplus.iterator();

        while(watchIterator.hasNext()) {
            WatchedPath watchedPath = (WatchedPath)watchIterator.next();
            LOG.info("Stopping to monitor " + watchedPath.path + " for changes.");

            try {
                // Removal goes by listener, and each WatchedPath has its own, so other entries
                // keep their watches.
                this.fileWatcher.unwatchAll(watchedPath.listener);
            } catch (IOException ex) {
                LOG.error(ex.getMessage());
            }
        }

        this.resetTimer();
    }

    /**
     * Runs syncMonitors later on the UI thread. RepositoryChangeListener calls this for every
     * repository event, and each call queues its own pass.
     */
    final void scheduleSync() {
        UiThread.asyncExec(new Runnable() {
            @Override
            public void run() {
                BackgroundRefresher.this.syncMonitors();
            }
        });
    }

    /**
     * Arms the one-shot timer only while scanActive is true. Otherwise the call is dropped, and
     * updateScanState rearms the timer once a qualifying window becomes active.
     */
    private void resetTimer() {
        synchronized(this.stateLock) {
            if (this.scanActive) {
                this.scanTimer.reschedule();
            }

        }
    }

    /**
     * Returns true if any change is younger than idleDelayMillis. Example: with now at 10000, a
     * delay of 1000, and changes at 8500 and 9400, 10000 < 10400 gives true; with only the 8500
     * change, the result is false.
     */
    private boolean hasRecentChanges(Set changes, long now) {
        Iterator iterator = changes.iterator();

        while(iterator.hasNext()) {
            PendingChange change = (PendingChange)iterator.next();
            if (now < change.timestamp + (long)idleDelayMillis) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns changes stamped after the given time, which runScan passes as checkedAt, into
     * ScanFilters built from the relative path and depth. Example: with checkedAt at 5000, changes
     * at 4000 and 6000 keep only the 6000 one.
     */
    private Set collectChanges(Set changes, long now) {
        Set result = new HashSet();
        Iterator iterator = changes.iterator();

        while(iterator.hasNext()) {
            PendingChange change = (PendingChange)iterator.next();
            if (change.timestamp > now) {
                result.add(new ScanFilter(change.repository, change.source));
            }
        }

        return result;
    }

    /**
     * Returns true when scanning the directory with the collected filters yields at least one
     * item; a match is logged at debug level.
     */
    private static boolean hasChangeIn(Set changes, File path) {
        if (RepoPathScanner.scan(changes, new FileLocator(path, false)).getItems(true, true).size() > 0) {
            LOG.debug(path + " change detected according to " + changes);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static entry point that FileChangeListener uses to reach the private recordChange.
     */
    static void recordChange(BackgroundRefresher refresher, FileChangeEvent change) {
        refresher.recordChange(change);
    }
}
