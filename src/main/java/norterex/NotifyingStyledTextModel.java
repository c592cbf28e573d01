/*
 * Text model that, after each text replacement has been handled by the base model, asks the editor
 * to show the replaced range.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

class NotifyingStyledTextModel extends StyledTextModel {

    final TextEditorPane editor;

    NotifyingStyledTextModel(TextEditorPane editorPane1, StyledText styledText) {
        super(styledText);
        this.editor = editorPane1;
    }

    @Override
    protected void onTextReplaced(int start, int length, @NotNull String text) {
        super.onTextReplaced(start, length, text);

        // The range spans the replaced length from start, not the length of the inserted text.
        editor.showRange(start, start + length);
    }
}
