/*
 * Runs when the line dialog is confirmed and moves the pane's caret to the chosen line.
 */
package norterex;

class ReplaceAllCompletion extends ConfirmOrDeclineAction {

    final EditorPane pane;
    final ReplaceDialog dialog;
    final ReplaceAllAction owner;

    ReplaceAllCompletion(final ReplaceAllAction owner, final EditorPane pane, final ReplaceDialog dialog) {
        this.owner = owner;
        this.pane = pane;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        // The dialog's value is a line number counting from 1, so entering 10 puts the caret at
        // index 9.
        pane.setCaretLine(dialog.getResultCount() - 1);
    }
}
