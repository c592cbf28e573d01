/*
 * Action that saves pending edits in the left and right panes of a comparison panel. Two
 * VersionWatchers track each pane and refresh the enabled state, which is reported to the listener
 * as the dirty flag. Running the action opens a TwoSidedChangeState dialog whose callback calls
 * applySides. applySides asks for line endings, writes the left side, chains to the right side
 * through writeSide, and runs the finish runnable once no side remains. Each side's last
 * line-separator choice is offered again the next time that side is saved.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeSidesController extends UiAction {
    /**
     * Null when that side cannot be saved; canEnable needs at least one of them non-null.
     */
    final Exporter leftSide;
    final Exporter rightSide;
    private final UnsavedChangesListener listener;
    private final AbstractPanel panel;
    private final DialogParent context;
    private final VersionWatcher leftWatcher;
    private final VersionWatcher rightWatcher;
    /**
     * Last chosen line separator for each side, offered as the starting choice in the line-endings
     * dialog.
     */
    private LineSeparatorProvider leftResult;
    private LineSeparatorProvider rightResult;
    /**
     * Set around applySides so the action is disabled while a save is being set up.
     */
    private boolean busy;

    public MergeSidesController(@Nullable final Exporter leftSide, @Nullable final Exporter rightSide, @NotNull final UnsavedChangesListener listener, @NotNull final AbstractPanel panel, @NotNull final DialogParent context) {
        this.leftSide = leftSide;
        this.rightSide = rightSide;
        this.listener = listener;
        this.panel = panel;
        this.context = context;
        // Both watchers share one callback, so a change in either pane re-evaluates whether the
        // action is enabled.
        final VersionChangeListener onChanged = this::refreshEnabled;
        this.leftWatcher = VersionWatcher.create(panel.getLeftPane(), onChanged);
        this.rightWatcher = VersionWatcher.create(panel.getRightPane(), onChanged);
        this.updateStatus();
    }

    @Override
    protected void executeAction() {
        // Passes false for allowCancel and a no-op follow-up; applyAll passes true and the
        // caller's runnable.
        this.resolveChanges(false, Runnables.EMPTY);
    }

    @Override
    protected void onStateChanged() {
        this.updateStatus();
    }

    @Override
    protected boolean canEnable() {
        return super.canEnable() && this.hasPendingChanges() && (this.leftSide != null || this.rightSide != null) && !this.busy;
    }

    public void setResults(@Nullable final LineSeparatorProvider leftResult, @Nullable final LineSeparatorProvider rightResult) {
        this.leftResult = leftResult;
        this.rightResult = rightResult;
    }

    public boolean hasPendingChanges() {
        return this.leftWatcher.isChanged() || this.rightWatcher.isChanged();
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void applyAll(final Runnable runnable) {
        this.resolveChanges(true, runnable);
    }

    private void setBusy(final boolean busy) {
        this.busy = busy;
        this.refreshEnabled();
    }

    private void resolveChanges(final boolean allowCancel, final Runnable runnable) {
        final boolean logChanged = this.leftWatcher.isChanged();
        final boolean rightChanged = this.rightWatcher.isChanged();
        // The action path gets here only through canEnable, which requires a pending change;
        // callers of applyAll must ensure it themselves.
        Assertions.check(logChanged || rightChanged);
        final TwoSidedChangeState dialog = new TwoSidedChangeState(logChanged, rightChanged, allowCancel, this.context);
        dialog.show(new MergeSidesCallback(this, dialog, runnable));
    }

    /**
     * Each call handles at most one side and returns. The dialog callback's writeSide re-enters
     * with the left slot null, so the order is left, then right, then finishRunnable.
     */
    final void applySides(final Exporter leftSide, final Exporter rightSide, final Runnable finishRunnable) {
        this.setBusy(true);
        try {
            if (leftSide != null) {
                // The chosen separator arrives through the callback; the finally below clears busy
                // as soon as show returns.
                LineEndingsDialog.show(this.leftResult, leftSide.getSettings(), null, "left", this.context, result -> {
                    final LineSeparator ls = (LineSeparator) result;
                    this.leftResult = new LineSeparatorHolder(ls);
                    this.writeSide(leftSide, this.panel.getLeftPaneProvider(), ls, this.leftWatcher, rightSide, finishRunnable);
                }, Runnables.EMPTY);
                return;
            }
            if (rightSide != null) {
                LineEndingsDialog.show(this.rightResult, rightSide.getSettings(), null, "right", this.context, result -> {
                    final LineSeparator ls = (LineSeparator) result;
                    this.rightResult = new LineSeparatorHolder(ls);
                    this.writeSide(rightSide, this.panel.getRightPaneProvider(), ls, this.rightWatcher, null, finishRunnable);
                }, Runnables.EMPTY);
                return;
            }
        } finally {
            this.setBusy(false);
        }
        // Reached only when both sides are null, that is at the end of the chain or when nothing
        // was ticked.
        finishRunnable.run();
    }

    private void writeSide(final Exporter exporter, final LinesHolder linesHolder, @NotNull final LineSeparator ls, final VersionWatcher watcher, final Exporter nextSide, final Runnable finishRunnable) {
        try {
            exporter.write(linesHolder.getLines(), ls);
        } catch (IOException e) {
            // On a write error the chain stops: neither the other side nor finishRunnable runs,
            // and the watcher is not refreshed, so the pane stays marked as changed.
            Dialogs.showErrorAsync(SaveDialogTexts.getSaveButtonText(), SaveDialogTexts.getSaveErrorMessage(e), null, false, this.context);
            return;
        }
        // Marks the saved pane as unchanged before moving on to nextSide.
        watcher.refresh();
        this.applySides(null, nextSide, finishRunnable);
    }

    private void updateStatus() {
        // The listener gets the action's enabled state, so it reports dirty only while saving is
        // possible.
        this.listener.setDirty(this.isEnabled());
    }
}
