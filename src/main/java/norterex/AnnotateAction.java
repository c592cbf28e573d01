/*
 * Offers an action on the log view's current change entry. When the context has a non-empty file
 * selection, availability, enablement and execution are all handed to BlameLineFilter with that
 * selection. Otherwise the change entry is resolved by LocalActionHandler into a pair: the first
 * element is a path and the second a text source. Those two, with the head, the scheduler and the
 * EDT holder, are passed to the SelectionCallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AnnotateAction extends LogViewAction {
    private final ViewActionContext repository;
    private final TaskScheduler resultHandler;
    private final EdtHolder reporter;
    private final SelectionCallback executor;

    public AnnotateAction(
        @NotNull RepositoryNode context,
        @NotNull SelectionCallback executor,
        @NotNull ViewActionContext repository,
        @NotNull TaskScheduler resultHandler,
        @NotNull EdtHolder reporter
    ) {
        super(context);
        this.executor = executor;
        this.repository = repository;
        this.resultHandler = resultHandler;
        this.reporter = reporter;
        register();
    }

    /**
     * Without a change entry the action is hidden. With a file selection, BlameLineFilter decides;
     * with none, the resolved pair must have a non-null second element, which runOn later uses as
     * the source.
     */
    protected boolean isAvailable(@NotNull RepositoryNode context) {
        final ChangeEntry3 changeEntry = context.getChangeEntry();
        if (changeEntry == null) {
            return false;
        }
        FileSelection selection = context.getSelection();
        if (selection.hasItems()) {
            return BlameLineFilter.isEligible(selection);
        } else {
            return LocalActionHandler.resolveTarget(changeEntry).getSecond() != null;
        }
    }

    protected boolean isEnabled(@NotNull RepositoryNode context) {
        FileSelection selection = context.getSelection();
        if (selection.hasItems()) {
            return BlameLineFilter.isActive(selection);
        } else {
            return super.isEnabled(context);
        }
    }

    protected void runOn(@NotNull RepositoryNode context) {
        FileSelection selection = context.getSelection();
        if (selection.hasItems()) {
            BlameLineFilter.addResult(selection, executor, repository);
        } else {
            // The change entry is asserted present, which matches the null check in isAvailable.
            // The pair's elements are cast to UnixPath and TextSource2, so resolveTarget must
            // return those types here.
            final BlockSplit changeEntry = LocalActionHandler.resolveTarget(Assertions.checkNotNull(context.getChangeEntry()));
            final UnixPath path = (UnixPath) changeEntry.getFirst();
            final TextSource2 source = (TextSource2) changeEntry.getSecond();
            executor.onSelect(new RepoPath(context.getHead(), path), source, resultHandler, reporter);
        }
    }
}
