/*
 * Decorates the commit message StyledText. Lines the factory's matcher accepts get a dimmed
 * foreground. The other lines are numbered as message lines and given a column limit, a background
 * when they run past it, and a one-pixel guide at the limit. Text edits, preference events and the
 * font setting from ChangeStatus2 drive update and updateLines, while HighlighterListener calls
 * paintLines, reset and the one-time initialization. Colors are created lazily once initialized is
 * set, and reset disposes them along with any font this class created.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LineHighlighter implements PathListener {
    private final StyledText text;
    private final EventBus preferences;
    private final ChangeStatus2 spellSettings;
    private final ObjectFactory matcherFactory;
    /**
     * Set only by HighlighterListener; until then the color getters create nothing and return
     * null.
     */
    boolean initialized;
    private Color lineBackground;
    private Color dimmedForeground;
    private Color mutedForeground;
    /**
     * Column limit per line, where 0 means no guide; it is null after clearLines, which makes
     * paintLines draw nothing.
     */
    private int[] lineWidths;
    private boolean highlightActive;
    private Font ownFont;

    public LineHighlighter(@NotNull StyledText text, @NotNull EventBus preferences, @NotNull ChangeStatus2 spellSettings, @NotNull ObjectFactory matcherFactory) {
        this.text = text;
        this.preferences = preferences;
        this.spellSettings = spellSettings;
        this.matcherFactory = matcherFactory;
        text.setFont(UiThread.getEventQueue().getDefaultFont());
        HighlighterListener listener = new HighlighterListener(this, text);
        text.addListener(9, listener);
        text.addListener(12, listener);
        text.addListener(11, listener);
        text.getContent().addTextChangeListener(new HighlightRefreshListener(this));
        // This first update runs before initialized is set, so lines are styled without colors
        // until HighlighterListener's one-time event repeats updateLines.
        update();
        preferences.addListener("settings.preferences.commitMessage", this);
    }
    
    @Override
    public void event(@NotNull Set set) {
        update();
    }

    public void refresh() {
        update();
    }

    private void update() {
        MonospaceFontSetting fontSettings = spellSettings.getMonospaceFont();
        // Overlong-line backgrounds need both a font setting and isMessageLineLimits().
        highlightActive = fontSettings != null && spellSettings.isMessageLineLimits();
        if (fontSettings != null) {
            // applyFont takes ownership of the created font and disposes it when a later font
            // replaces it.
            applyFont(fontSettings.createFont(text.getDisplay()));
            updateLines();
        } else {
            applyFont((Font) null);
            clearLines();
        }
        text.redraw();
    }

    void paintLines(GC gc) {
        // Guides are drawn only while the editor is enabled and highlighting is active, and only
        // after initialization has made the color available.
        if (!text.isEnabled() || !highlightActive) return;
        Color color = getMutedColor();
        if (color == null || lineWidths == null) return;
        Rectangle clientArea = text.getClientArea();
        int lineHeight = text.getLineHeight();
        double averageWidth = FontMetricsUtil.averageCharWidth(gc.getFontMetrics());
        Rectangle rectangle = clientArea.intersection(gc.getClipping());
        int startOffset = FontMetricsUtil.offsetAt(text, new Point(0, rectangle.y));
        // A negative start offset falls back to 0 and a negative end offset to the character
        // count, keeping both valid for getLineAtOffset.
        if (startOffset < 0) {
            startOffset = 0;
        }
        int endOffset = FontMetricsUtil.offsetAt(text, new Point(0, rectangle.y + rectangle.height));
        if (endOffset < 0) {
            endOffset = text.getCharCount();
        }
        int startLine = text.getLineAtOffset(startOffset);
        int endLine = text.getLineAtOffset(endOffset);
        gc.setBackground(color);
        int linePixel = text.getLinePixel(startLine);
        // Bounding by the array length means an array computed for fewer lines is never overrun.
        int min = Math.min(endLine + 1, lineWidths.length);
        for (int i = startLine; i < min; i++) {
            int width = lineWidths[i];
            if (width > 0) {
                // The x position is the limit times the average character width: with 7.5-pixel
                // characters, a 72-column limit lies 540 pixels right of the client area's left
                // edge. A limit of 0 draws no guide.
                gc.fillRectangle((int) (clientArea.x + (averageWidth * width)), linePixel, 1, lineHeight);
            }
            linePixel += lineHeight;
        }
    }

    @Nullable
    private Color getDimmedColor() {
        if (dimmedForeground != null || !initialized) return dimmedForeground;
        Color background = text.getBackground();
        // A 0.5 blend of background and foreground, created once and cached until reset disposes
        // it.
        dimmedForeground = RgbColor.blend(background, text.getForeground(), 0.5).toColor(background.getDevice());
        return dimmedForeground;
    }

    @Nullable
    private Color getBackgroundColor() {
        if (lineBackground != null || !initialized) return lineBackground;
        Color background = text.getBackground();
        // Background blended with system color 3 at weight 0.1, cached like the other colors.
        lineBackground = RgbColor.blend(background, text.getDisplay().getSystemColor(3), 0.1).toColor(background.getDevice());
        return lineBackground;
    }

    @Nullable
    private Color getMutedColor() {
        if (mutedForeground != null || !initialized) return mutedForeground;
        Color background = text.getBackground();
        mutedForeground = RgbColor.blend(background, text.getForeground(), 0.5).toColor(background.getDevice());
        return mutedForeground;
    }

    /**
     * Runs on event type 12: it drops the font, clears foreground styles over the whole text,
     * disposes the three cached colors and stops listening to preferences.
     */
    final void reset() {
        applyFont((Font) null);
        new ClearForegroundStyler(this, text).applyToAll();
        if (dimmedForeground != null) {
            dimmedForeground.dispose();
            dimmedForeground = null;
        }
        if (lineBackground != null) {
            lineBackground.dispose();
            lineBackground = null;
        }
        if (mutedForeground != null) {
            mutedForeground.dispose();
            mutedForeground = null;
        }
        preferences.removeListener(this);
    }

    private void applyFont(@Nullable Font font) {
        // The new font is set on the widget before the old one is disposed, so the widget never
        // holds a disposed font.
        text.setFont(font);
        if (ownFont != null) {
            ownFont.dispose();
        }
        ownFont = font;
    }

    final void updateLines() {
        // A disabled editor gets its line backgrounds and guides cleared, while its foreground
        // styles stay as they were.
        if (!text.isEnabled()) {
            clearLines();
            return;
        }
        ObjectMatcher matcher = (ObjectMatcher) matcherFactory.createObject();
        int lineCount = text.getLineCount();
        lineWidths = new int[lineCount];
        // plainIndex counts only unmatched lines, so matched lines do not shift the numbering. For
        // lines [matched, "Fix parser", "", "details"] the limits are 0, 50, 0 and 72.
        int plainIndex = 0;
        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            String line = text.getLine(lineIndex);
            int length = line.length();
            int offsetAtLine = text.getOffsetAtLine(lineIndex);
            if (matcher.matches(line)) {
                Color color = getDimmedColor();
                new ForegroundStyler(this, text, color).applyRange(offsetAtLine, length);
            } else {
                new NoForegroundStyledText(this, text).applyRange(offsetAtLine, length);
                // column limit: 50 for the first line, none for the second, 72 for the rest
                int width;
                if (plainIndex == 0) {
                    width = 50;
                } else if (plainIndex == 1) {
                    width = 0;
                } else {
                    width = 72;
                }
                lineWidths[lineIndex] = width;
                // Because the second message line's limit is 0, any text on it counts as overlong
                // while highlighting is active.
                if (highlightActive && length > width) {
                    text.setLineBackground(lineIndex, 1, getBackgroundColor());
                } else {
                    text.setLineBackground(lineIndex, 1, null);
                }
                plainIndex++;
            }
        }
    }

    private void clearLines() {
        lineWidths = null;
        boolean redrawPaused = false;
        try {
            int lineCount = text.getLineCount();
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                if (text.getLineBackground(lineIndex) != null) {
                    // Redraw is paused only once, and only if some line has a background to clear;
                    // the finally block turns it back on even when clearing throws.
                    if (!redrawPaused) {
                        text.setRedraw(false);
                        redrawPaused = true;
                    }
                    text.setLineBackground(lineIndex, 1, null);
                }
            }
        } finally {
            if (redrawPaused) {
                text.setRedraw(true);
            }
        }
    }
}
