/*
 * Turns a left-button press and drag in the ruler into whole-line selections in the styled text. A
 * press sets the anchor line, selects it, focuses the text and captures the mouse; moves extend
 * the selection while an anchor exists; a release ends the drag. While extending, the view scrolls
 * by one line when the pointer is near the top or bottom visible line.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LineSelectionListener implements Listener {
    final QStyledText styledText;
    final TextEditorPane editor;
    final LineNumberRuler ruler;
    /**
     * -1 means no drag is in progress; moves and releases are ignored then.
     */
    private int anchorLine;

    LineSelectionListener(LineNumberRuler ruler, QStyledText styledText, TextEditorPane editor) {
        this.ruler = ruler;
        this.styledText = styledText;
        this.editor = editor;

        this.anchorLine = -1;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.MouseMove:
                if (anchorLine < 0) {
                    break;
                }
                // Only the vertical position matters, so x is 0; a negative offset means no line
                // there and the event is ignored.
                int offset = FontMetricsUtil.offsetAt(styledText, new Point(0, event.y));
                if (offset < 0) {
                    break;
                }

                int line = styledText.getLineAtOffset(offset);
                extendSelectionTo(line);
                break;
            case SWT.MouseDown:
                if (event.button != 1) {
                    break;
                }
                int y = event.y;

                int mouseOffset = FontMetricsUtil.offsetAt(styledText, new Point(0, y));
                if (mouseOffset < 0) {
                    break;
                }
                anchorLine = styledText.getLineAtOffset(mouseOffset);

                extendSelectionTo(anchorLine);
                styledText.setFocus();
                // Capturing keeps move and release events coming to the ruler while the pointer is
                // outside it.
                ruler.setCapture(true);
                break;
            case SWT.MouseUp:
                if (event.button != 1 || anchorLine < 0) {
                    break;
                }
                ruler.setCapture(false);
                anchorLine = -1;
                break;
            default:
                break;
        }
    }

    private void extendSelectionTo(int line) {
        if (anchorLine < 0 || line < 0) {
            return;
        }

        final int topIndex = editor.getLineOffset(Math.min(anchorLine, line));
        final int bottomIndex = editor.getLineOffset(Math.max(anchorLine, line) + 1);
        final boolean isSelectionUpwards = line < anchorLine;
        // For an upward drag the range starts at the bottom offset with a negative length, so it
        // runs back to the top line.
        final int startOffset = isSelectionUpwards ? bottomIndex : topIndex;
        final int endOffset = isSelectionUpwards ? topIndex : bottomIndex;
        styledText.setSelectionRange(startOffset, endOffset - startOffset);

        int firstLine = editor.getFirstVisibleLine();
        int lastLine = editor.getLastVisibleLine();
        int topLine = firstLine;
        if (line <= firstLine + 1) {
            topLine = topLine - 1;
        } else if (line >= lastLine - 1) {
            topLine = topLine + 1;
        }
        if (topLine != firstLine && topLine >= 0) {
            styledText.setTopIndex(topLine);
        }
    }
}
