/*
 * Fetches the remotes of the Git repositories the client knows about in the background, and stores
 * a per-remote switch that turns this off. install schedules a BackgroundFetch runnable. Each run
 * checks two option flags and the time since the last fetch against the configured delay, collects
 * the visible Git repositories and queues one background task for them, then reschedules itself.
 * fetchRepository does the work for one repository: it fetches each enabled Git remote, refreshes
 * lock state, pulls enabled SVN work trees, updates repository state when asked, and recurses into
 * submodules, releasing its environment at the end.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.miratra.q.core.prop.IntProperty;
import lombok.SneakyThrows;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

public final class BackgroundFetch implements Runnable {

    private static final IntProperty initialDelayProp = new BackgroundFetchInitialDelay();
    private static final IntProperty delayProp = new BackgroundFetchDelay();
    private static final Logger2 log = LoggerFactory.getLogger("norterex.repository.backgroundFetch");
    private final RepositoryFlags fetchOptions;
    private final TaskQueue executor;
    private final ClientContext repositories;
    final FileActions uiContext;
    private final TaskScheduler2 scheduler;
    /**
     * Wall-clock time of the last queued fetch. It starts at 0, so the first eligible run fetches
     * at once, and it stays unchanged when no repository qualified.
     */
    private long lastFetchTime;

    public static long getDelayMillis() {
        // The preference is in seconds, so the default of 1800 gives 1,800,000 ms as the minimum
        // gap between fetches.
        return delayProp.getValue() * 1000L;
    }

    public static long getInitialDelayMillis() {
        return initialDelayProp.getValue() * 1000L;
    }

    /**
     * Enabled unless the remote's norterexBackgroundFetch key is false; an unparsable value counts
     * as enabled after a warning.
     */
    public static boolean isBackgroundFetchEnabled(Describable2 remote, StoredConfig repositoryConfig) {
        try {
            return repositoryConfig.getBoolean("remote", remote.getDescription(), "norterexBackgroundFetch", true);
        } catch (IllegalArgumentException e) {
            log.warn(e.getMessage());
            return true;
        }
    }

    /**
     * Enabling removes the key instead of writing true, because an absent key already reads as
     * enabled. The change is saved at once, and a save failure is rethrown as NorteRexException.
     */
    @SneakyThrows
    public static void setBackgroundFetchEnabled(Describable2 remote, StoredConfig repositoryConfig, boolean enabled) {
        if (enabled) {
            repositoryConfig.unset("remote", remote.getDescription(), "norterexBackgroundFetch");
        } else {
            repositoryConfig.setBoolean("remote", remote.getDescription(), "norterexBackgroundFetch", false);
        }

        try {
            repositoryConfig.save();
        } catch (IOException e) {
            throw new NorteRexException(e);
        }
    }

    public static void fetchRepository(
            @NotNull RepositoryRoot repository,
            boolean workingReplicaOnly,
            boolean keepFiles,
            @NotNull ClientEnvironmentCache environmentFactory,
            @NotNull FileActions uiContext,
            @NotNull CommandListener commandListener
    ) throws NorteRexException {
        // The environment is opened with the same mode argument, chosen by keepFiles, both here
        // and when it is reopened below; the finally block releases whichever environment is
        // current at the end.
        ClientEnvironment environment = environmentFactory.getEnvironmentAt(repository, keepFiles ? 2 : 0);

        try {
            GitRepositoryHandle gitRepository = environment.getGitRepo();
            // A directory that is not a valid repository is skipped without a message; the finally
            // block still releases the environment.
            if (!environment.isValidRepository()) {
                return;
            }

            try {
                // Unreachable throw that lets the GitException catch below compile.
                if (false) throw (GitException) null;
                // Repositories whose SVN side reports an SVN remote are not fetched here at all; a
                // GitException from this check becomes a NorteRexException.
                if (environment.getSvnRepository().hasRemote(VcsType.SVN)) {
                    return;
                }
            } catch (GitException e) {
                throw new NorteRexException(e);
            }

            StoredConfig repositoryConfig = gitRepository.getConfig();
            RemoteInfo remoteInfo = RemoteInfo.fromHandle(gitRepository, environment.getCredentialsProvider());

            for (RemoteRef remote : remoteInfo.getRemotes()) {
                // The pause check runs before each remote. If something pauses background fetch,
                // the environment is closed and a fresh one is opened, and this remote is still
                // processed with the new one.
                String paused = PauseDetector.pauseReason(gitRepository);
                if (paused != null) {
                    log.info("Background fetch paused by " + paused);
                    environment.close();
                    environment = environmentFactory.getEnvironmentAt(repository, keepFiles ? 2 : 0);
                }

                if (!isBackgroundFetchEnabled(remote, repositoryConfig)) {
                    continue;
                }

                // Fetch failures are not caught in this loop, so one failing remote ends the loop
                // and the exception propagates to the caller.
                environment.getRemoteFetcher().fetch(remote, null, false, false, false, 0, commandListener, ProgressMonitor.NO_OP);
                // When the review database lists this remote's name among its excluded items,
                // reviews are fetched for it as well; a null database skips this step.
                ReachableSet reviewDb = (new ReviewDatabase(environment)).readDatabase();
                if (reviewDb != null && reviewDb.getExcluded().contains(new NamedItem(remote.getDescription()))) {
                    ReviewDatabase.fetchReviewsFromRepo(remote, environment, commandListener);
                }

                // A one-element array is used because the listener lambda cannot assign a local
                // variable. Any ref change reported while refreshing locks triggers a full-depth
                // file change notification for the repository directory.
                final boolean[] dirty = new boolean[1];
                RemoteFetchAction.refreshLocks(remote, repository, (ref, oldValue, newValue) -> dirty[0] = true, environment, commandListener);
                if (dirty[0]) {
                    FileMonitorController.fileChanged(repository.getDirectory(), DepthLevel.INFINITY);
                }
            }

            for (SvnRemoteEntry remote : remoteInfo.getWorkTrees()) {
                // A work tree is skipped while the SVN command reports a head state, and also when
                // its svn-remote entry disables background fetch.
                SvnOperations svnCommand = environment.getSvnCommand();
                if (svnCommand.getHeadState() != null) {
                    continue;
                }

                VcsType svnRepository = remote.getRepository();
                if (!isSvnBackgroundFetchEnabled(svnRepository, repositoryConfig)) {
                    continue;
                }

                svnCommand.pull(svnRepository, commandListener, ProgressMonitor.NO_OP, CancelToken.NEVER);
            }

            File directory = repository.getDirectory();
            // Only callers passing true get repository state refreshed and an update fired.
            // Recursive submodule calls pass false, so submodules never refresh state here.
            if (workingReplicaOnly) {
                RepositoryStateUpdater.updateFromEnvironment(directory, ClientEnvironmentCache.forEnvironment(environment), uiContext, CancelToken.NEVER);
                RepositoryStateUpdater.fireUpdate(directory, uiContext);
            }

            if (RepositoryLayout.detect(directory, gitRepository.getGitDir()).has(LayoutFlag.SUBMODULES)) {
                SubmoduleScanContext ctx = SubmoduleScanContext.ofRepository(gitRepository);
                // The candidates are the configured submodules that are both initialized and
                // active, followed by the entries the state scan finds. Each candidate is fetched
                // recursively with its own environment.
                List submodules = new ArrayList();

                Iterator iterator = SubmoduleConfig.load(ctx, null).getSubmodules().iterator();
                while (iterator.hasNext()) {
                    ConfiguredSubmodule configured = (ConfiguredSubmodule) iterator.next();
                    if (configured.isInitialized() && configured.isActive()) {
                        submodules.add(configured);
                    }
                }

                submodules.addAll(SubmoduleStates.scan(ctx, false, environment.getCredentialsProvider()).getEntries());
                iterator = submodules.iterator();

                while (iterator.hasNext()) {
                    SubmoduleView submodule = (SubmoduleView) iterator.next();

                    // A failing submodule is logged and reported on stderr, and the remaining
                    // submodules are still fetched.
                    try {
                        fetchRepository(DirectoryRepository.create(repository, submodule.getPath()), false, keepFiles, environmentFactory, uiContext, commandListener);
                    } catch (NorteRexException e) {
                        log.warn(e.getMessage(), e);
                        commandListener.printStderr(e.getMessage());
                    }
                }
            }
        } finally {
            environmentFactory.release(environment);
        }
    }

    public static void install(@NotNull ClientContext repositories, @NotNull FileActions uiContext, @NotNull TaskQueue executor, @NotNull RepositoryFlags options, @NotNull TaskScheduler2 scheduler) {
        // This is the only way to create an instance, since the constructor is private; the
        // instance then keeps rescheduling itself after every run.
        scheduler.schedule(new BackgroundFetch(repositories, uiContext, executor, options, scheduler));
    }

    private BackgroundFetch(
            @NotNull ClientContext repositories,
            @NotNull FileActions uiContext,
            @NotNull TaskQueue executor,
            @NotNull RepositoryFlags options,
            @NotNull TaskScheduler2 scheduler
    ) {
        this.fetchOptions = options;
        this.executor = executor;
        this.repositories = repositories;
        this.uiContext = uiContext;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            boolean dirty = this.fetchOptions.isDirty();
            boolean bare = this.fetchOptions.isBare();
            // Nothing is fetched unless both option flags are set, but the finally block
            // reschedules regardless.
            if (dirty && bare) {
                long now = System.currentTimeMillis();
                // Example: with the default 1800 s delay and the last fetch at t ms, the next
                // fetch can start once now reaches t + 1,800,000.
                if (this.lastFetchTime + getDelayMillis() <= now) {
                    Set descs = new HashSet();
                    Iterator iterator = this.repositories.getRepositories().iterator();

                    while (iterator.hasNext()) {
                        Repository repository5 = (Repository) iterator.next();
                        // Only Git repositories that are visible are collected, each as a
                        // DirectoryRepository on its absolute directory.
                        if (repository5.isGit() && repository5.isVisible()) {
                            descs.add(new DirectoryRepository(repository5.getAbsoluteDirectory()));
                        }
                    }

                    // The timestamp is updated only when a task is actually queued; that task runs
                    // with a null success message.
                    if (!descs.isEmpty()) {
                        this.lastFetchTime = now;
                        this.executor.execute(new LockRefreshTask(this, descs), (new BaseOutputSource("Fetch (background)"))
                                .setSuccessMessage((String) null)
                                .setResultHandler(OutputPatterns.forAnything()));
                    }
                }
            }
        } finally {
            // Rescheduling in finally keeps the cycle alive even when this run throws.
            this.scheduler.schedule(this);
        }
    }

    /**
     * Applies the same rule as isBackgroundFetchEnabled, but reads the svn-remote section named by
     * the SVN root's string. An unparsable value logs a warning and counts as enabled.
     */
    private static boolean isSvnBackgroundFetchEnabled(VcsType svnRoot, StoredConfig repositoryConfig) {
        try {
            return repositoryConfig.getBoolean("svn-remote", svnRoot.toString(), "norterexBackgroundFetch", true);
        } catch (IllegalArgumentException e) {
            log.warn(e.getMessage());
            return true;
        }
    }
}
