/*
 * Shows a warning on the event thread that an already pushed commit can't be changed, naming the
 * preference that allows it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PushedCommitWarning implements EdtResult {
    final UndoLastCommitHandler handler;

    PushedCommitWarning(UndoLastCommitHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        // No handler of its own is given; the dialog's result goes to OptionHandler.DUMMY.
        MessageDialog.showWarning(
                UndoCommitTexts.name(),
                "Can't modify an already pushed commit.",
                "If you know what you are doing and want to enable it, select the option '" + PushTexts.allowModifyingPushedLabel() + "' in the preferences.",
                false, parent).show(OptionHandler.DUMMY);
    }
}
