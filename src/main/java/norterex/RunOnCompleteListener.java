/*
 * Load-complete listener that runs a stored Runnable and ignores both the document and the flag.
 */
package norterex;

class RunOnCompleteListener implements CaretListener2 {
    final Runnable runnable;
    final MergeController diffSide;

    RunOnCompleteListener(MergeController paramDiffSide2, Runnable paramRunnable) {
        this.diffSide = paramDiffSide2;
        this.runnable = paramRunnable;
    }

    // Runs once: the listener unregisters itself before running.
    @Override
    public void onComplete(DiffDocument paramDiffDocument, boolean paramBoolean) {
        // The removal targets the middle editor, so this listener must be registered there for the
        // removal to take effect.
        this.diffSide.middleEditor.removeCaretListener(this);
        this.runnable.run();
    }
}
