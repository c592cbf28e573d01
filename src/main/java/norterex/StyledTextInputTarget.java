/*
 * Adapts a multi-line StyledText to the completion target interface. The prefix is the current
 * line's text before the caret, and caret points and replacements use the widget's caret and
 * selection.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class StyledTextInputTarget implements CompletionTarget {
    final TextKeyHandler keyHandler;
    final StyledText styledText;

    StyledTextInputTarget(TextKeyHandler keyHandler, StyledText styledText) {
        this.keyHandler = keyHandler;
        this.styledText = styledText;
    }

    @NotNull
    @Override
    public Control getControl() {
        return styledText;
    }

    @NotNull
    @Override
    public CaretState getCaretState() {
        int offset = styledText.getCaretOffset();
        // This holds the line index; the next call turns it into that line's first offset.
        int lineStart = styledText.getLineAtOffset(offset);
        int lineStartOffset = styledText.getOffsetAtLine(lineStart);

        // StyledText.getText takes an inclusive end, so offset - 1 ends just before the caret.
        // E.g. a line starting at 10 with the caret at 14 yields four characters, and a caret at
        // the line start yields empty text.
        return new CaretState(offset, lineStartOffset == offset ? "" : styledText.getText(lineStartOffset, offset - 1), lineStartOffset);
    }

    @NotNull
    @Override
    public Point getCaretPoint(int offset) {
        // the caret is moved temporarily to read its location, then the selection is restored
        Point selection = styledText.getSelection();

        styledText.setSelection(offset);
        Point point = styledText.getCaret().getLocation();
        Point size = styledText.getCaret().getSize();

        // The caret height moves the point to just below the caret line.
        point.y += size.y;
        styledText.setSelection(selection);
        return point;
    }

    @Override
    public void replaceRange(@NotNull String replacement, int prefixLength, int start, int end) {
        // Text from end up to start is selected and overwritten by the insert. Then the part of
        // the replacement after the typed prefix is selected, as in the other targets.
        styledText.setSelection(end, start);
        styledText.insert(replacement);
        styledText.setSelection(end + prefixLength, end + replacement.length());
    }
}
