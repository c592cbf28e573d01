package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * A color scheme: the theme colors together with the colors a diff view paints with.
 */
public interface ColorScheme2 extends DiffColors, ThemeColors2 {
    /**
     * The background of conflicting lines.
     */
    @NotNull
    Color getPrimaryBackground();

    /**
     * The background of the highlighted parts of conflicting lines.
     */
    @NotNull
    Color getPrimaryBackgroundHighlight();

    /** Releases the colours this scheme created for its display. */
    void dispose();
}
