/*
 * Decides, off the event thread, which result the undo-last-commit command shows. The task queue
 * calls run with an EnvironmentFactory, and undoCommit opens a client environment for the
 * repository and closes it when done. createResult picks a notice when there is no head or the
 * upstream state is unknown, and a pushed-commit warning when upstream is ahead and pushed history
 * may not be changed. Otherwise it builds a confirmation from the head commit's summary, author
 * and date.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UndoLastCommitHandler implements ChangeListenerSet {
    private final RepositoryActionContext pluginContext;
    final GitRepoSnapshot repository;
    /**
     * The view's task queue; UndoConfirmationCallback runs the actual undo operation on it.
     */
    final TaskQueue commitProvider;

    public UndoLastCommitHandler(
            RepositoryActionContext pluginContext,
            GitRepoSnapshot repository,
            ViewActionContext context) {

        super();

        this.pluginContext = pluginContext;
        this.repository = repository;
        commitProvider = context.getTaskQueue();
    }

    public EdtResult undoCommit(
            @NotNull EnvironmentFactory factory,
            @NotNull ProgressMonitor monitor,
            @NotNull CancelToken cancelToken,
            @NotNull DialogParent parent) {

        LOG.debug("Undo last commit " + repository.getName());

        try (ClientEnvironment environment = factory.createClientEnvironment(repository)) {
            return createResult(environment, cancelToken);
        }
    }

    @Nullable
    private EdtResult createResult(
            ClientEnvironment environment,
            @NotNull CancelToken cancelToken) {

        GitRepositoryHandle repo = environment.getGitRepo();
        TextSource2 head = repo.resolveHead();
        Boolean ahead = BranchTrackingState.isUpstreamAhead(environment, cancelToken);
        // A null from isUpstreamAhead is handled the same way as a missing head, with the notice.
        if (head == null || ahead == null)
            return new UndoLastCommitNotice(this);

        if (ahead && !pluginContext.getConfigAccess().isAllowModificationOfPushedHistory())
            return new PushedCommitWarning(this);

        GitCommitInfo commit = Assertions.checkNotNull(repo.findCommitInfo(head));

        String title = UndoCommitTexts.confirmUndoMessage(ahead);

        String message = UndoCommitTexts.undoSummary(
                ahead,
                TextSummary.summarizeShort(commit.getMessage()),
                commit.getAuthorName(), commit.getAuthorDate(),
                pluginContext.getRepositoryAccess().getOptions().getDateFormat());

        return new UndoConfirmation(this, title, message, ahead);
    }

    @Override
    public EdtResult run(
            @NotNull Object o,
            @NotNull ProgressMonitor monitor,
            @NotNull CancelToken cancelToken,
            @NotNull DialogParent parent) {
        // The queue's argument must be an EnvironmentFactory; anything else fails this cast.
        return undoCommit((EnvironmentFactory) o, monitor, cancelToken, parent);
    }
}
