package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Puts an editor's caret back on a text offset after its text was loaded again, so the user stays
 * where they were. An offset beyond the new text end lands on the text end.
 */
final class CaretRestorer {
    private final TextEditorPane editor;

    CaretRestorer(@NotNull TextEditorPane editor) {
        this.editor = editor;
    }

    void restore(int offset) {
        if (editor.isDisposed()) {
            return;
        }

        StyledText text = editor.getStyledText();
        int target = Math.max(0, Math.min(offset, text.getCharCount()));
        text.setCaretOffset(target);
        text.showSelection();
    }
}
