package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action that is enabled for a selected, non-placeholder revision entry and
 * runs the revision range source for the file at that revision.
 */
class CommitFileFilter extends AbstractLockAction {

    private final RepositoryRoot file;
    private final AnnotateSource context;
    private final EdtHolder executor;

    /**
     * Runs the revision range source for the given tree and file.
     * @param tree the tree at the given state
     * @param repoPath the file to process
     * @param dialogParent the source providing the revision range and executor
     * @param progress the holder passed on to the scheduled task
     */
    public static void execute(@NotNull TextSource2 tree, @NotNull Changeset repoPath, @NotNull AnnotateSource dialogParent, @NotNull EdtHolder progress) {
        // The scheduler gets a no-op progress monitor and a never-cancelling token, so this run
        // cannot be cancelled through them.
        ChangeListener6 source = dialogParent.getLogContext();
        BackgroundTaskScheduler executor = new BackgroundTaskScheduler(dialogParent.getTaskContext(), ProgressMonitor.NO_OP, CancelToken.NEVER, progress);
        // The tree goes in as the first value of the pair; the second value is null.
        source.onChange(repoPath, new ResultPair(new LabeledValue(tree), null), executor, progress);
    }

    public CommitFileFilter(@NotNull AnnotateSettings taskHandler, @NotNull RepositoryRoot file, @NotNull AnnotateSource settings, @NotNull EdtHolder progress) {
        super(taskHandler);
        this.file = file;
        this.context = settings;
        this.executor = progress;
    }

    @Override
    protected boolean isUnlocked(@NotNull LockableItem taskHandler2) {
        // Lock state and applicability both go through accepts, so the two checks always agree.
        return accepts((AnnotateSettings) taskHandler2);
    }

    /**
     * Enabled only when the base lock check passes and a real, non-placeholder entry is selected.
     */
    protected boolean accepts(@NotNull AnnotateSettings taskHandler2) {
        if (!super.isUnlocked(taskHandler2))
            return false;

        RevisionEntry entry = (RevisionEntry) taskHandler2.getCurrent();
        if (entry == null || entry.isPlaceholder())
            return false;

        return true;
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object taskHandler2) {
        return accepts((AnnotateSettings) taskHandler2);
    }

    @Override
    protected void performOn(@NotNull Object taskHandler2) {
        apply((AnnotateSettings) taskHandler2);
    }

    protected void apply(@NotNull AnnotateSettings taskHandler) {
        RevisionEntry entry = (RevisionEntry) taskHandler.getCurrent();
        // Relies on accepts having required a selection; fails fast if there is none now.
        entry = Assertions.checkNotNull(entry);
        // Combines this action's repository with the entry's file path and runs against the tree
        // of the entry's revision.
        execute(entry.getTree(), new RepoPath(file, entry.getFile()), context, executor);
    }

}
