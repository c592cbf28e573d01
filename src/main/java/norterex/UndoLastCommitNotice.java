/*
 * Shows an information dialog on the event thread saying there is no commit to undo; its result
 * goes to OptionHandler.DUMMY.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UndoLastCommitNotice implements EdtResult {
    final UndoLastCommitHandler handler;

    UndoLastCommitNotice(UndoLastCommitHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        MessageDialog.showInfo(UndoCommitTexts.name(), UndoCommitTexts.cantUndo(), UndoCommitTexts.noCommitToUndo(), false, parent).show(OptionHandler.DUMMY);
    }
}
