package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Undo Change of the changes preview: takes the left (unchanged) block at the caret into the
 * right pane, so the selected change of the previewed file is reverted.
 */
public class PreviewUndoAction extends DiffPanelToggleAction {
    public PreviewUndoAction(@NotNull AbstractPanel view) {
        super(view, true);
    }
}
