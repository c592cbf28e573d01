/*
 * Controls the action that saves the results of a conflict solver. Two version watchers track the
 * index side and the working-tree side; any change re-evaluates whether the action is enabled. The
 * dirty state reported to the listener is the same value as canEnable. setInputs must supply both
 * commits and a launcher before the action can be enabled. runSolver asks for line endings, marks
 * itself busy, disables the changed sides and launches the solver. SolverCallbackImpl later
 * re-enables those sides and clears busy.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConflictSolveController extends UiAction {
    final MergeController host;
    private final DirtyStateListener dirtyListener;
    private final DialogParent dialogParent;

    /**
     * Watch the host's index source and work-tree source; both share one listener that calls
     * refreshEnabled.
     */
    final VersionWatcher indexChanges;
    final VersionWatcher workTreeChanges;
    /**
     * Holds the last line separator chosen, which is offered again the next time the line endings
     * dialog opens; it is null before the first save.
     */
    private LineSeparatorProvider solverState;
    private SolverLauncher solverLauncher;
    Identified ourCommit;
    Identified theirCommit;
    /**
     * Stays true from launch until SolverCallbackImpl.finish clears it, and keeps the action
     * disabled while it is set.
     */
    private boolean busy;

    public ConflictSolveController(@NotNull MergeController host,
                                   @NotNull DirtyStateListener dirtyListener,
                                   @NotNull DialogParent taskContext) {
        if (host == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (dirtyListener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (taskContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.host = host;
            this.dirtyListener = dirtyListener;
            this.dialogParent = taskContext;
            VersionChangeListener listener = () -> this.refreshEnabled();
            this.indexChanges = VersionWatcher.create(host.getIndexSource(), listener);
            this.workTreeChanges = VersionWatcher.create(host.getWorkTreeSource(), listener);
            // Reports the dirty state before the first enablement refresh; canEnable is false at
            // this point because no launcher has been set.
            this.updateDirtyState();
            this.refreshEnabled();
        }
    }

    @Override
    protected void onStateChanged() {
        this.updateDirtyState();
    }

    @Override
    protected boolean canEnable() {
        // Enabled only when the base rules allow it, no save is running, setInputs has supplied a
        // launcher, and at least one side has changed.
        return super.canEnable() && !this.busy && this.solverLauncher != null && this.hasChanges();
    }

    public void setInputs(@NotNull Identified ourCommit, @NotNull Identified theirCommit, @NotNull SolverLauncher launcher) {
        if (ourCommit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (theirCommit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (launcher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.ourCommit = ourCommit;
            this.theirCommit = theirCommit;
            this.solverLauncher = launcher;
            // Re-checks enablement because the launcher just set can turn the action on.
            this.refreshEnabled();
        }
    }

    public void confirmClose(Runnable runnable) {
        // Save runs the solver and then the runnable; Discard runs the runnable without saving.
        TwoOptionHandler handler = new CloseDialogListener(this, runnable);
        (new TwoButtonDialog("Close", "Do you want to save your changes?", "Your changes will be lost, if you don't save them now.", "Save", "Discard", true, true, this.dialogParent)).show(handler);
    }

    public boolean isBusy() {
        return this.busy;
    }

    public boolean hasChanges() {
        return this.indexChanges.isChanged() || this.workTreeChanges.isChanged();
    }

    private void updateDirtyState() {
        // Treats the view as dirty exactly when saving is possible, so a busy or unchanged
        // controller reports clean.
        this.dirtyListener.setDirty(this.canEnable());
    }

    final void setBusy(boolean busy) {
        this.busy = busy;
        refreshEnabled();
    }

    void runSolver(Runnable runnable) {
        // The dialog starts from the previous separator. On confirmation the chosen separator is
        // stored for next time and the changed flags are read. If neither side has changed,
        // nothing is launched and the runnable does not run.
        LineEndingsDialog.show(this.solverState, this.theirCommit, this.ourCommit, null, this.dialogParent, (value) -> {
            LineSeparator lineSeparator = (LineSeparator) value;
            this.solverState = new LineSeparatorHolder(lineSeparator);
            boolean indexChanged = this.indexChanges.isChanged();
            boolean workTreeChanged = this.workTreeChanges.isChanged();
            if (indexChanged || workTreeChanged) {
                // Busy is set and the changed sides are disabled before launch. The callback's
                // finish later re-enables the same sides, based on the flags captured here.
                this.setBusy(true);
                if (indexChanged) {
                    this.host.setIndexEnabled(false);
                }

                if (workTreeChanged) {
                    this.host.setWorkTreeEnabled(false);
                }

                // Both line lists are taken now, so the callback writes what the sides held when
                // the save started.
                LineList ourLines = this.host.getOurSide().getLines();
                LineList theirLines = this.host.getTheirSide().getLines();
                this.solverLauncher.launch(indexChanged, workTreeChanged, this.dialogParent, new SolverCallbackImpl(this, ourLines,
                        lineSeparator, theirLines, indexChanged, workTreeChanged, runnable));
            }
        }, Runnables.EMPTY);
    }

    @Override
    protected void executeAction() {
        // Starting the action directly saves with no follow-up step.
        this.runSolver(Runnables.EMPTY);
    }
}
