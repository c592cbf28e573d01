/*
 * Sets one fixed foreground color on each style range. LineHighlighter uses it to dim matched
 * lines and may pass null before its colors exist, which leaves the default foreground.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

class ForegroundStyler extends StyleRangeApplier {
    final Color color;
    final LineHighlighter highlighter;

    ForegroundStyler(LineHighlighter highlighter, StyledText text, Color color) {
        super(text);
        this.highlighter = highlighter;
        this.color = color;
    }

    @Override
    protected void applyStyle(StyleRange range) {
        range.foreground = color;
    }
}
