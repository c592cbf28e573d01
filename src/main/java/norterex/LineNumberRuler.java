/*
 * A gutter canvas beside an editor that draws a right-aligned label for each visible line, shades
 * the caret line's label box while the editor text has focus, and draws half-transparent one-pixel
 * marks above and below lines the style provider colors. refresh measures the gutter width, which
 * paintContent then uses for every drawing step. Caret and focus listeners trigger repaints, and a
 * LineSelectionListener turns mouse drags in the gutter into line selections.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor gutter that renders line labels (one-based numbers by default) and the active-line marker.
 */
public final class LineNumberRuler extends MarkerControl {

    /** Default numeric line-label provider. */
    public static final LineLabelProvider defaultLabels = new NumberedLineLabels();

    private final TextEditorPane editor;
    private boolean focused;
    /**
     * Caret line at the last paint; -1 before the first paint, so any caret line triggers a
     * redraw.
     */
    private int currentLine = -1;
    /**
     * Set by refresh; stays 0 until refresh has run.
     */
    private int width;
    private LineLabelProvider labelProvider = defaultLabels;

    /**
     * Creates a line-number ruler for an editor.
     *
     * @param parent composite that owns the ruler canvas
     * @param editor editor metadata source
     */
    public LineNumberRuler(@NotNull Composite parent, @NotNull TextEditorPane editor) {
        super(parent);
        this.editor = editor;
        // Repaints only when the caret moves to a line other than the one last painted.
        editor.addCaretMovedListener((CaretListener) (caretLine, column, offset) -> {
            if (currentLine != caretLine) {
                redraw();
            }
        });
        // A single listener handles both focus events: focus-in sets the flag and focus-out clears
        // it.
        Listener focusListener = event -> {
            this.focused = event.type == SWT.FocusIn;
            redraw();
        };
        QStyledText styledText = editor.getStyledText();
        styledText.addListener(SWT.FocusIn, focusListener);
        styledText.addListener(SWT.FocusOut, focusListener);

        // The same listener gets press, release and move so it can keep a drag anchor between
        // events.
        LineSelectionListener lsel = new LineSelectionListener(this, styledText, editor);
        addListener(SWT.MouseDown, lsel);
        addListener(SWT.MouseUp, lsel);
        addListener(SWT.MouseMove, lsel);
    }

    /** Recomputes the width from the extent of the label for the line count. */
    @Override
    public void refresh() {
        GC gc = new GC(editor.getStyledText());
        try {
            gc.setFont(editor.getTextFont());

            // Measures the label for the line count; for the default provider this is the number
            // equal to the count, the widest label (120 lines gives "120").
            int minTotalLineWidth = gc.stringExtent(labelProvider.getLabelBeforeLine(editor.getLineCount())).x;

            // 5 px padding on each side; a label extent of 21 gives a width of 31.
            this.width = 5 + minTotalLineWidth + 5;
        } finally {
            gc.dispose();
        }
    }

    @Override
    public int getContentWidth() {
        return width;
    }

    /** Paints the current-line background, the line labels and the line markings. */
    @Override
    protected void paintContent(@NotNull Event paintEvent) {
        // Nothing is painted when layoutChildren returns false.
        if (!editor.layoutChildren()) {
            return;
        }

        int firstLine = editor.getFirstVisibleLine();
        int lastLine = editor.getLastVisibleLine();

        ChangeColors style = editor.getStyleProvider();

        /* Background for current line number box */
        currentLine = editor.getCaretLineIndex();
        // The caret box is drawn only when the caret line is visible and the editor text has
        // focus.
        if (currentLine >= firstLine && currentLine <= lastLine && focused) {
            Color backgroundColor = paintEvent.gc.getBackground();
            try {
                paintEvent.gc.setBackground(style.getCaretColor());
                int y = editor.getLinePixel(currentLine);

                paintEvent.gc.fillRectangle(0, y,
                        width, editor.getLineHeight(currentLine, true));
            } finally {
                paintEvent.gc.setBackground(backgroundColor);
            }
        }

        Font font = editor.getTextFont();
        // If the editor font is disposed, the labels and markings are skipped.
        if (font.isDisposed()) {
            return;
        }
        paintEvent.gc.setFont(font);

        for (int line = firstLine; line <= lastLine; line++) {
            String lineString = labelProvider.getLabel(line);
            Point p1 = paintEvent.gc.stringExtent(lineString);
            // Right-aligns with a 5 px right margin; width 31 and a label extent of 14 give x =
            // 12.
            int pos = width - 5 - p1.x;

            int y = editor.getLinePixel(line);
            paintEvent.gc.drawString(lineString, pos, y, true);
        }

        final int oldAlpha = paintEvent.gc.getAlpha();
        // Markings are drawn at alpha 128 (half-transparent); the old alpha is restored after the
        // loop.
        paintEvent.gc.setAlpha(128);
        for (int line = firstLine; line <= lastLine; line++) {
            // y is one pixel above the line top, so the top mark lands on the line's first pixel
            // row and the bottom mark on its last row.
            final int y = editor.getLinePixel(line) - 1;

            // top marking
            final Color bg = style.getLineBackground(line, editor, false);
            if (bg != null) {
                paintEvent.gc
                        .setBackground(bg);
                paintEvent.gc.fillRectangle(0, y + 1, width, 1);
            }

            // bottom marking
            final Color accent = style.getLineForeground(line, editor, false);
            if (accent != null) {
                paintEvent.gc.setBackground(accent);
                final int lineHeight = editor.getLineHeight(line, false);
                paintEvent.gc.fillRectangle(0, y + lineHeight, width, 1);
            }

        }
        paintEvent.gc.setAlpha(oldAlpha);
    }

    /** Returns the provider used for visible line labels. */
    public LineLabelProvider getLabelProvider() {
        return labelProvider;
    }

    /** Sets the label provider; {@code null} restores the default one. */
    public void setLabelProvider(@Nullable LineLabelProvider labelProvider) {
        // A null argument restores the default numbered labels.
        this.labelProvider = labelProvider != null ? labelProvider : defaultLabels;
    }
}
