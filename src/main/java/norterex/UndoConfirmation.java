/*
 * Holds the confirmation text for undoing the last commit and, on the event thread, shows it in a
 * checkbox dialog whose confirmation hands control to UndoConfirmationCallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UndoConfirmation implements EdtResult {
    final String title;
    final String message;
    /**
     * Set from the upstream-ahead result in UndoLastCommitHandler and passed to the dialog
     * unchanged.
     */
    final Boolean pushed;
    final UndoLastCommitHandler handler;

    UndoConfirmation(
            UndoLastCommitHandler handler,
            String title,
            String message,
            Boolean pushed) {

        super();

        this.handler = handler;
        this.title = title;
        this.message = message;
        this.pushed = pushed;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        new CheckboxDialog(UndoCommitTexts.name(), title, message, UndoCommitTexts.undoActionName(), pushed, null, parent).
                showAndRunOnConfirm(new UndoConfirmationCallback(this));
    }
}
