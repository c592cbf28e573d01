package norterex;

import org.eclipse.swt.graphics.Point;

/**
 * Line-based editor view used in the compare UI.
 */
public interface EditorPane
    extends LineSource
{
    /**
     * Scrolls the editor to the caret.
     */
    void scrollToCaret();

    /**
     * Re-applies the last undone edit.
     */
    void redo();

    boolean isModified();

    boolean hasSelection();

    void selectAll();

    void copy();

    void paste();

    SelectionMode getDetails();

    void setCaretLine(int offset);

    String getSelectionText();

    int getCharCount();

    /**
     * The 0-based index of the caret's line.
     */
    int getCaretLineIndex();

    Point getCaretLocation();

    /**
     * The selected range: x and y are the offsets of its two ends.
     */
    Point getValue();

    void setSelectionRange(int startOffset, int endOffset);

    void setText(String newText);

    /**
     * Returns the line that holds the given character offset, -1 if the offset is out of range.
     */
    int getLineAtOffset(int offset);

    int getLineLength(int lineIndex);
}
