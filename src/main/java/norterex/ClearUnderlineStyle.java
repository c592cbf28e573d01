/*
 * Styler that strips error underlines from a range by resetting the underline flag, style and
 * color; SpellCheckHighlighter applies it to every gap between misspelled words.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

class ClearUnderlineStyle extends StyleRangeApplier {
    final SpellCheckHighlighter highlighter;

    ClearUnderlineStyle(SpellCheckHighlighter highlighter, StyledText text) {
        super(text);
        this.highlighter = highlighter;
    }

    @Override
    protected void applyStyle(StyleRange styleRange) {
        styleRange.underline = false;
        styleRange.underlineStyle = SWT.NONE;
        styleRange.underlineColor = null;
    }
}
