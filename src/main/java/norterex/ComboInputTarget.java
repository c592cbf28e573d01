/*
 * Adapts a single-line SWT Combo to the completion target interface. The prefix is all text before
 * the caret and the line start is always 0; caret points and replacements work on the combo's text
 * directly.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ComboInputTarget implements CompletionTarget {
    final TextKeyHandler keyHandler;
    final Combo combo;

    ComboInputTarget(TextKeyHandler keyHandler, Combo combo) {
        this.keyHandler = keyHandler;
        this.combo = combo;
    }

    @NotNull
    @Override
    public Control getControl() {
        return combo;
    }

    @NotNull
    @Override
    public CaretState getCaretState() {
        int caretPosition = combo.getCaretPosition();

        return new CaretState(caretPosition, combo.getText().substring(0, caretPosition), 0);
    }

    @NotNull
    @Override
    public Point getCaretPoint(int offset) {
        Point selection = combo.getSelection();

        // The caret is moved to the offset only to read its location, and the previous selection
        // is restored afterwards, so the user's selection is unchanged.
        combo.setSelection(new Point(offset, offset));
        Point point = combo.getCaretLocation();

        int textHeight = combo.getTextHeight();

        // The point moves down by one text line but is clamped to the combo's height, so the
        // anchor never lies below the combo's bottom edge.
        point.y = Math.min(point.y + textHeight, combo.getSize().y);

        combo.setSelection(selection);

        return point;
    }

    @Override
    public void replaceRange(@NotNull String replacement, int prefixLength, int start, int end) {
        String text = combo.getText();

        // If either offset lies past the current text, nothing is replaced.
        if (end > text.length() || start > text.length())
            return;

        // Text from end up to start is replaced; e.g. "abc.fo" with end 4, start 6 and replacement
        // "foo" becomes "abc." + "foo" + "" = "abc.foo".
        combo.setText(text.substring(0, end) + replacement + text.substring(start));
        // Selects the part of the replacement after the typed prefix: with end 4, prefixLength 2
        // and "foo", the selection is 6..7.
        combo.setSelection(new Point(end + prefixLength, end + replacement.length()));
    }
}
