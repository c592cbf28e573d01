/*
 * Adapts an SWT Text to the completion target interface, taking the prefix from the start of the
 * text and reporting line start 0.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

class TextInputTarget implements CompletionTarget {
    final TextKeyHandler keyHandler;
    final Text text;

    TextInputTarget(TextKeyHandler keyHandler, Text text) {
        this.keyHandler = keyHandler;
        this.text = text;
    }

    @NotNull
    @Override
    public Control getControl() {
        return text;
    }

    @NotNull
    @Override
    public CaretState getCaretState() {
        int offset = text.getCaretPosition();

        // Text.getText has an inclusive end, so offset - 1 takes everything before the caret.
        return new CaretState(offset, text.getText(0, offset - 1), 0);
    }

    @NotNull
    @Override
    public Point getCaretPoint(int offset) {
        Point selection = text.getSelection();

        text.setSelection(offset);
        Point point = text.getCaretLocation();

        // One line height down puts the anchor below the caret line. The saved selection is
        // restored after the caret was moved to read its location.
        point.y += text.getLineHeight();
        text.setSelection(selection);

        // On macOS, single-line fields get a further four pixels, scaled by the DPI factor.
        if ((Platform2.isMac()) && (((text.getStyle() & SWT.SINGLE) != 0)))
            point.y += 4 * DpiUtil.getDpiFactor(text);

        return point;
    }

    @Override
    public void replaceRange(@NotNull String replacement, int prefixLength, int start, int end) {
        // Same replacement and prefix-skipping selection as in the other targets.
        text.setSelection(end, start);
        text.insert(replacement);
        text.setSelection(end + prefixLength, end + replacement.length());
    }
}
