/*
 * Baseline change-color scheme that adds nothing per line: decorations are empty, markers, hover
 * text and line and token colors are null, and highlighting is off. The fixed colors are read from
 * the supplied theme colors on each call; those getters are final, so subclasses can change only
 * the per-line hooks.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultColorScheme implements ChangeColors {
    protected final ThemeColors2 colors;

    public DefaultColorScheme(@NotNull ThemeColors2 colors) {
        if (colors == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.colors = colors;
    }

    /**
     * Holds no cached state, so invalidation has nothing to clear.
     */
    @Override
    public void invalidate() {
    }

    @Override
    public List<TextDecoration> getDecorations(int index, DiffDocument lines) {
        return Collections.emptyList();
    }

    @Override
    public boolean isHighlighting() {
        return false;
    }

    @Override
    @Nullable
    public Object getMarker(int index, DiffDocument lines) {
        return null;
    }

    @Override
    @Nullable
    public Color getLineBackground(int index, DiffDocument lines, boolean breakpoint) {
        return null;
    }

    @Override
    @Nullable
    public Color getLineForeground(int index, DiffDocument lines, boolean breakpoint) {
        return null;
    }

    @Override
    @Nullable
    public Color getBackground(int index, DiffDocument lines) {
        return null;
    }

    @Override
    @Nullable
    public Color getForeground(int index, DiffDocument lines, boolean citation, boolean selected, boolean breakpoint) {
        // The only non-null foreground: when a selected line is also a breakpoint line under a
        // dark theme, the theme's text color is used.
        if (selected && breakpoint && colors.isDark()) {
            return colors.getTextColor();
        }
        return null;
    }

    @Override
    @Nullable
    public String getHoverText(QStyledText source, int index, boolean sourceWindow) {
        return null;
    }

    /**
     * Each final getter maps one theme color and throws IllegalStateException rather than
     * returning null; default text uses the theme's text color.
     */
    @Override
    @NotNull
    public final Color getDefaultColor() {
        Color result = colors.getTextColor();
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public final Color getLineNumberColor() {
        // Line numbers use the theme's secondary color.
        Color result = colors.getSecondaryColor();
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public final Color getSeparatorColor() {
        // Separators use the theme's border color.
        Color result = colors.getBorderColor();
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public final Color getSelectionColor() {
        // Selection is drawn with the theme's link color, not its selection color.
        Color result = colors.getLinkColor();
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public final Color getCaretColor() {
        // The caret takes the theme's error color.
        Color result = colors.getErrorColor();
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public final Color getBlockColor(boolean active) {
        // Active blocks use the theme's selection color, inactive ones its highlight color.
        Color result = active ? colors.getSelectionColor() : colors.getHighlightColor();
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }
}
