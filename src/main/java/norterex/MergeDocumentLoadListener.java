/*
 * Runs after a document finishes loading. It rebuilds the models of all three editors, recomputes
 * the merge and positions the caret when the flag is true. In every case it then refreshes both
 * connector renderers, the status and the actions.
 */
package norterex;

class MergeDocumentLoadListener implements CaretListener2 {
    final MergeController diffSide;

    MergeDocumentLoadListener(MergeController paramDiffSide2) {
        this.diffSide = paramDiffSide2;
    }

    @Override
    public void onComplete(DiffDocument paramDiffDocument, boolean paramBoolean) {
        // All three models are rebuilt before recompute, so the comparison sees the loaded text in
        // every pane.
        this.diffSide.leftEditor.getModel().rebuild();
        this.diffSide.rightEditor.getModel().rebuild();
        this.diffSide.middleEditor.getModel().rebuild();
        this.diffSide.recompute();
        if (paramBoolean)
            if (this.diffSide.initialLoad) {
                if (!this.diffSide.restoreSelection())
                    this.diffSide.navigator.goTo(0);
                this.diffSide.initialLoad = false;
            } else {
                this.diffSide.caretRestorer.restore(this.diffSide.getCaretPosition());
            }
        // This runs whatever the flag is, because recompute may have changed what the connectors
        // show.
        this.diffSide.leftMergeRenderer.refresh();
        this.diffSide.rightMergeRenderer.refresh();
        this.diffSide.updateStatus();
        this.diffSide.updateActions();
    }
}
