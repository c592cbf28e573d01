package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/** Norterex-specific refreshing class. */
public final class ProjectRefreshManager extends RefreshManager2 implements FileModelListener {

    /** Logger instance, supplied with the '{@code norterex.refresh}' category. */
    static final Logger2 log = LoggerFactory.getLogger("norterex.refresh");

    private final EnvironmentFactory repositories;
    private final ActionHandler executableProvider;
    private final TrackingSettings settings;
    private final DialogParent owner;
    final ReschedulableTask debouncer;
    final FileSet pending;

    public ProjectRefreshManager(String prefix,
                                 ActiveTracker activeTracker,
                                 EnvironmentFactory repositories,
                                 TaskContext context,
                                 ActionHandler executableProvider,
                                 TrackingSettings settings,
                                 DialogParent owner) {
        super(prefix, activeTracker, context);
        // Collects paths whose refresh was postponed because a repository was in progress, keyed
        // by repository; guarded by synchronizing on itself.
        this.pending = FileSet.create();
        this.repositories = repositories;
        this.executableProvider = executableProvider;
        this.settings = settings;
        this.owner = owner;
        // Postponed refreshes are retried 1000 ms after the debouncer is scheduled.
        debouncer = new RefreshDebouncer(this, 1000, false);
    }

    /**
     * Submits a refresh task for a given repository + a set of paths.
     *
     * @param model repository
     * @param paths paths that need to be refreshed
     */
    public void refresh(RepoModel model, Collection paths) {
        // Defaults: normal priority, no error dialogs, debounced, no finish action.
        refresh(model, paths, false, false, true, null);
    }

    /**
     * Performs the refresh of the given paths directly.
     * @param model The norterex project
     * @param paths affected paths
     */
    public void refreshImmediately(RepoModel model, Collection paths) {
        // Runs on the calling thread, skipping the queue; a repository in progress does not stop
        // it, and errors open no dialog.
        new ProjectRefreshTask(model, paths, false, this.repositories, null,
                RepositoryInProgressHandler.DUMMY, this.executableProvider, this.settings, null)
                .execute(Runnables.EMPTY);
    }


    /**
     * Submits a refresh task for a given repository + a set of paths.
     *
     * @param repository        repository
     * @param paths      paths that need to be refreshed
     * @param priority   is this a high priority task?
     * @param showErrors whether or not to show error-dialogs if the refresh failed.
     * @param debounced  if {@code true}, the refresh may be postponed for a short interval
     * @param finish     if not {@code null} the runnable will be executed as soon as the task is finished
     */
    public void refresh(RepoModel repository,
                        Collection paths,
                        boolean priority,
                        boolean showErrors,
                        boolean debounced,
                        @Nullable PostRefreshAction finish) {
        final RepositoryInProgressHandler handler;
        if (debounced) {
            // With debouncing, a repository in progress postpones the paths into pending instead
            // of refreshing now.
            handler = new PostponingInProgressHandler(this, repository, paths);
        } else {
            handler = RepositoryInProgressHandler.DUMMY;
        }

        // Passing null instead of the owner suppresses error dialogs.
        refresh(new ProjectRefreshTask(repository, paths, priority, this.repositories, finish, handler,
                this.executableProvider, this.settings, showErrors ? this.owner : null));
    }

    @Override
    public void onItemsRemoved(FileModel model, Collection paths) {
        refreshImmediately((RepoModel) model, paths);
    }

    @Override
    public void onItemsAdded(FileModel model, Collection paths) {
        refresh((RepoModel) model, paths);
    }

}
