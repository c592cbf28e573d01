/*
 * Refresh task for one RepoModel. execute scans the given paths into a change set and a set of
 * repository directories, and asks the in-progress handler about each directory that has an
 * unfinished Git operation. If allowed, it refreshes the expanded items locally; with no paths at
 * all, it updates the index instead. The optional finish action runs after either branch, unless
 * an exception leaves the try block. A WrappedException is rethrown as NorteRexException, with an
 * error dialog first when an owner is set. merge joins two tasks for the same repository into one,
 * combining their paths, priority, finish actions and handlers.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NorteRex-specific refresh implementation.
 */
final class ProjectRefreshTask extends AbstractRefreshTask implements CancelFlag {

    /**
     * Logger of the refresh thread.
     */
    private static final Logger2 log = LoggerFactory.getLogger("norterex.refresh.thread");

    private final RepoModel repository;
    private final EnvironmentFactory repositories;
    private final PostRefreshAction onFinish;
    private final ActionHandler executable;
    private final TrackingSettings settings;
    private final DialogParent owner;
    private final RepositoryInProgressHandler inProgressHandler;
    /**
     * cancel sets this flag under this object's lock and isCancelled reads it; the task passes
     * itself to refreshLocal as the cancel flag.
     */
    private boolean cancelled;

    public ProjectRefreshTask(@NotNull RepoModel project,
                        @NotNull Collection paths,
                        boolean priority,
                        @NotNull EnvironmentFactory repositories,
                        @Nullable PostRefreshAction onFinish,
                        @NotNull RepositoryInProgressHandler inProgressHandler,
                        @NotNull ActionHandler executableProvider,
                        @NotNull TrackingSettings settings,
                        @Nullable DialogParent owner) {
        super(project, paths, priority);
        this.repository = project;
        this.repositories = repositories;
        this.onFinish = onFinish;
        this.inProgressHandler = inProgressHandler;
        this.executable = executableProvider;
        this.settings = settings;
        this.owner = owner;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public String toString() {
        // For example, three paths under /work/repo give "/work/repo (3)".
        return repository.getRootDir().getAbsolutePath() + " (" + getPaths().size() + ")";
    }

    @Override
    @SneakyThrows
    public void execute(@NotNull Runnable start) {
        final Collection paths = getPaths();
        if (log.isDebugEnabled()) {
            log.debug("Processing task " + repository + ": " + paths);
        }
        final File root;
        root = repository.getRootDir();

        RefreshTracker.logEvent("SgProjectRefreshTask.perform of " + paths.size() + " paths for " + root);

        try {
            if (!paths.isEmpty()) {
                final BlockSplit split;
                // The scan result is a pair: the first element is used as the ChangeSet2 to
                // refresh, and the second as the set of repository directories to check for
                // unfinished operations.
                split = RepoPathScanner.scanWithResult(paths, new WorkTreeRootResolver(repository), true);

                // Continue only while no repository is in progress or the handler lets the refresh go on.
                boolean allowMail = true;
                for (final File directory : (Set<File>) split.getSecond()) {
                    // Once allowMail is false nothing more is evaluated, and a directory without
                    // an unfinished operation never reaches the handler. With a postponing
                    // handler, the first in-progress directory returns false and stops the loop.
                    allowMail = allowMail
                            && (!GitRepositoryHandle.hasUnfinishedOperation(directory, false, this.repository.getFs())
                            || inProgressHandler.handleRepositoryInProgress(directory));
                    if (!allowMail) {
                        break;
                    }
                }

                if (allowMail) {
                    ChangeSet2 changeSet = (ChangeSet2) split.getFirst();
                    Set refreshSet;
                    // The items are copied into a new HashSet so the root filter can be added
                    // without touching the change set.
                    refreshSet = new HashSet(changeSet.getItems(true, true));

                    // If isAllowMain or isAllowLog is true, a root ScanFilter with
                    // DepthLevel.EMPTY is added, so such a change set is refreshed even when it
                    // has no items.
                    if (changeSet.isAllowMain() || changeSet.isAllowLog()) {
                        refreshSet.add(new ScanFilter(UnixPath.ROOT, DepthLevel.EMPTY));
                    }
                    if (!refreshSet.isEmpty()) {
                        log.debug(" ... performing start-runnable.");
                        // start runs only when there is something to refresh, and always before
                        // refreshLocal.
                        start.run();
                        log.debug(" ... starting local refresh.");
                        repository.refreshLocal(refreshSet, settings, this, repositories);
                    } else {
                        log.debug(" ... expanded paths are empty.");
                        RefreshTracker.logEvent(" ... empty");
                    }
                }
            } else {
                log.debug(" ... empty ");

                // With no paths, the root itself is checked; the index is updated only if the root
                // has no unfinished operation or the handler lets the refresh go on.
                if (!GitRepositoryHandle.hasUnfinishedOperation(root, false, this.repository.getFs()) ||
                        inProgressHandler.handleRepositoryInProgress(root)) {
                    try {
                        if (false) throw (NorteRexException) null;
                        repository.updateIndex(repositories);
                    } catch (NorteRexException e) {
                        // Wrapping sends a NorteRexException from the index update to the
                        // WrappedException handler below, which rethrows it with its detail.
                        throw new WrappedException(e);
                    }
                }
            }
            // This also runs when a handler stopped the refresh, but not after a ModelException or
            // a WrappedException.
            if (this.onFinish != null) {
                log.debug(" ... performing finish-runnable.");
                this.onFinish.run();
            }
        } catch (ModelException ignored) {

        } catch (WrappedException e2) {
            // The cause sets the dialog detail and, in the dialog callback, decides whether the
            // executable preferences are opened.
            Throwable t = e2.getCause();
            String detail = null;
            if(t instanceof NorteRexException) {
                detail = ((NorteRexException)t).getDetail();
            }
            // Keeps the NorteRex detail when the cause carries one; always rethrown, with or
            // without a dialog.
            final NorteRexException dialog = new NorteRexException(e2, detail);
            // ProjectRefreshManager passes an owner only when showErrors is true. The dialog is
            // posted asynchronously to the UI thread, so the rethrow below does not wait for it.
            if (owner != null) {
                final Throwable throwable = t;
                UiThread.asyncExec(() -> ErrorDialogs.createErrorDialog(dialog, "Refreshing", false, owner)
                        .show(option -> {
                            // Whatever option the dialog reports, a user-visible
                            // ExecutableException opens the executable preference category.
                            if (throwable instanceof ExecutableException && ((ExecutableException) throwable).isUserVisible()){
                                executable.execute(PreferenceCategory.EXECUTABLE, owner);
                            }
                        }));
            }
            throw dialog;
        }
    }

    @Override
    public void cancel() {
        synchronized (this) {
            cancelled = true;
        }
    }

    @Override
    public AbstractRefreshTask merge(AbstractRefreshTask task) {
        // Only tasks of the same repository may be merged. Paths are appended into a list, so
        // duplicate paths are kept; for example, 2 paths plus 3 paths gives a task of 5.
        Assert.check(task.getRepository() == this.repository);

        Collection paths = new ArrayList();
        paths.addAll(this.getPaths());
        paths.addAll(task.getPaths());

        // Priority is kept if either task has it; both finish actions run, this task's first. The
        // head task is merged with itself first, so its own action is not added twice.
        final PostRefreshAction otherFinish = task == this ? null : ((ProjectRefreshTask) task).onFinish;
        final PostRefreshAction mergedFinish = this.onFinish == null ? otherFinish
                : otherFinish == null ? this.onFinish
                : () -> {
                    this.onFinish.run();
                    otherFinish.run();
                };
        // The merged task keeps this task's executable provider, settings and dialog owner.
        return new ProjectRefreshTask(
                this.repository, paths, this.isPriority() || task.isPriority(), this.repositories, mergedFinish,
                file -> {
                    // Both handlers are asked every time, without short-circuit, so each
                    // postponing handler records its paths; the refresh goes on if either returns
                    // true. When a task is merged with itself, its handler is asked twice.
                    final boolean firstTask = this.inProgressHandler.handleRepositoryInProgress(file);
                    final boolean otherTask = ((ProjectRefreshTask) task).inProgressHandler.handleRepositoryInProgress(file);
                    return firstTask || otherTask;
                },
                executable,
                settings,
                owner);
    }

}
