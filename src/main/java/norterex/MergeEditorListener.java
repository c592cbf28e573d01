package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the log table's active state in line with the radio choice in MergeDialog.
 */
class MergeEditorListener implements EditorListener {

    final MergeDialog dialog;

    MergeEditorListener(MergeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void editorChanged(@NotNull CheckableEditor main) {
        // Called only when the radio buttons exist, so mergeWithRevisionButton is not null here.
        dialog.getController().setActive(dialog.mergeWithRevisionButton.isSelected());
        // The choice decides whether a row must be picked, so the dialog is validated again.
        dialog.onAction();
    }
}
