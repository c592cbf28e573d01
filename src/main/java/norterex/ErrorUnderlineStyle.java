/*
 * Styler that marks a range as misspelled with SWT's error underline in the color it was given;
 * SpellCheckHighlighter passes the display's system red and applies it once per error.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

class ErrorUnderlineStyle extends StyleRangeApplier {
    final Color errorColor;
    final SpellCheckHighlighter highlighter;

    ErrorUnderlineStyle(SpellCheckHighlighter highlighter, StyledText text, Color errorColor) {
        super(text);
        this.highlighter = highlighter;
        this.errorColor = errorColor;
    }

    @Override
    protected void applyStyle(StyleRange styleRange) {
        styleRange.underline = true;
        styleRange.underlineStyle = SWT.UNDERLINE_ERROR;
        styleRange.underlineColor = errorColor;
    }
}
