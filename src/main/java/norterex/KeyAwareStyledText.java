/*
 * StyledText subclass that redraws the whole widget after each scroll and wraps key actions. A
 * failing action is rethrown with its action code, and on macOS some vertical actions that leave
 * the caret in place are followed by a second action.
 */
package norterex;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

class KeyAwareStyledText extends StyledText {
    final CommitMessageField owner;

    KeyAwareStyledText(CommitMessageField owner, Composite parent, int style) {
        super(parent, style);
        this.owner = owner;
    }

    @Override
    public void scroll(int x, int y, int width, int height, int dx, int dy, boolean repaint) {
        super.scroll(x, y, width, height, dx, dy, repaint);
        // A full redraw follows every scroll, so content drawn by paint listeners, such as
        // LineHighlighter's guides, is painted again over the whole visible area.
        redraw();
    }

    @Override
    public void invokeAction(int action) {
        // The offset is taken before the action, so the check below can tell whether the action
        // moved the caret.
        int caretOffset = getCaretOffset();
        try {
            super.invokeAction(action);
        } catch (RuntimeException e) {
            // The new exception records which action code failed and keeps the original as its
            // cause.
            throw new AssertFailedException("action: " + action, e);
        }
        if (!Platform2.isMac()) return;
        if (getCaretOffset() != caretOffset) return;
        // on macOS, moving up/down without caret movement jumps to the start/end of the text
        switch (action) {
            case ST.LINE_UP:
                super.invokeAction(ST.TEXT_START);
                break;
            case ST.LINE_DOWN:
                super.invokeAction(ST.TEXT_END);
                break;
            case ST.SELECT_LINE_UP:
                super.invokeAction(ST.SELECT_TEXT_START);
                break;
            case ST.SELECT_LINE_DOWN:
                super.invokeAction(ST.SELECT_TEXT_END);
                break;
        }
    }
}
