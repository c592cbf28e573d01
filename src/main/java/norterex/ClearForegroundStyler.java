/*
 * Clears the foreground color of each style range it is applied to; LineHighlighter.reset runs it
 * over the whole text to remove the dimming.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

class ClearForegroundStyler extends StyleRangeApplier {
    final LineHighlighter highlighter;

    ClearForegroundStyler(LineHighlighter highlighter, StyledText text) {
        super(text);
        this.highlighter = highlighter;
    }

    @Override
    protected void applyStyle(StyleRange range) {
        range.foreground = null;
    }
}
