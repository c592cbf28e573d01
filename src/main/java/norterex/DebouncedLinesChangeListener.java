/*
 * Reacts to line edits in a merge editor in two stages. Action state is refreshed at once on every
 * change. The rebuild of the editor model, the recomputation and the change notification are
 * submitted to a DeferredRunner created with delay 500 and bound to that editor.
 */
package norterex;

class DebouncedLinesChangeListener implements LinesChangedListener {
    private final DiffEditor editor;
    private final DeferredRunner runner;
    final MergeController diffSide;

    DebouncedLinesChangeListener(MergeController paramDiffSide2, DiffEditor paramDiffEditor) {
        this.diffSide = paramDiffSide2;
        this.editor = paramDiffEditor;
        this.runner = new DeferredRunner(500, paramDiffEditor);
    }

    @Override
    public void linesChanged(LinesChangedEvent paramLinesChangedEvent) {
        this.diffSide.updateActions();
        this.runner.submit(() -> {
            // The task runs later, so the editor may have been disposed in the meantime; in that
            // case the whole task is skipped.
            if (this.editor.isDisposed())
                return;
            // The model is rebuilt before recompute so the recomputation sees the current lines.
            // Listeners are notified only after both steps.
            this.editor.getModel().rebuild();
            this.diffSide.recompute();
            this.diffSide.changeNotifier.notifyListeners(this.diffSide.changeEvent);
        });
    }
}
