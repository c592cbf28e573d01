/*
 * Opens a commit from the journal. When the checkout action is enabled, a two-button dialog asks
 * whether to run that action or open the Log; otherwise the Log opens at once.
 * JournalPanel.handleMenuAction builds this item from the checkout and log actions.
 */
package norterex;

class CommitOpenLogItem extends UiAction {
    final BranchCheckOutAction selection;
    final UiAction fallbackAction;
    final JournalPanel journal;

    CommitOpenLogItem(JournalPanel journalPanel, BranchCheckOutAction selection, UiAction fallbackAction) {
        this.journal = journalPanel;
        this.selection = selection;
        this.fallbackAction = fallbackAction;
    }

    @Override
    protected void executeAction() {
        CommitOpenLogDialogListener listener;
        TwoButtonDialog dialog;
        if (this.selection.isEnabled()) {
            String name = this.selection.getLowerName();
            // The question and the first button take the checkout action's own name, so the dialog
            // follows that action's wording.
            dialog = new TwoButtonDialog("Journal", "Do you want to " + name + "?", "Select either to " + name + " or to open the Log for the selected commit.", this.selection.getName(), "Open Log", true, false, this.journal.window);
            listener = new CommitOpenLogDialogListener(this);
            dialog.show(listener);
        } else {
            this.fallbackAction.performWithoutWidget();
        }
    }
}
