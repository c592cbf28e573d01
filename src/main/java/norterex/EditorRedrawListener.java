/*
 * Keeps an editor's painting current: it redraws on scrolling, on line changes and when a diff
 * document completes, and refreshes colors when the line count changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditorRedrawListener implements ScrollListener, LinesChangedListener, CaretListener2 {

    final TextEditorPane editor;
    /**
     * Starts at 0, so the first change event on a non-empty document refreshes colors.
     */
    private int lastLineCount;

    EditorRedrawListener(TextEditorPane editorPane1) {
        this.editor = editorPane1;
        this.lastLineCount = 0;
    }

    @Override
    public void linesChanged(LinesChangedEvent event) {
        int currentLineCount = editor.getLineCount();
        // Only a change in line count triggers the heavier color refresh; any other edit just
        // redraws.
        if (currentLineCount != lastLineCount) {
            lastLineCount = currentLineCount;
            editor.refreshColors();
        } else {
            editor.getStyledText().redraw();
        }
    }

    @Override
    public void scrolled(@NotNull TextEditorPane editorPane) {
        editor.getStyledText().redraw();
        // update forces the pending repaint to run now, before refresh.
        editor.getStyledText().update();
        editor.refresh();
    }

    @Override
    public void onComplete(DiffDocument document, boolean checkOtherOne) {
        editor.getStyledText().redraw();
    }
}
