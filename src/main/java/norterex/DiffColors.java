package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colors one side of a diff view paints with.
 */
public interface DiffColors {
    /**
     * The foreground that text and symbols are drawn with.
     */
    @NotNull
    Color getPrimaryColor();

    @NotNull
    Color getBackgroundColor();

    @NotNull
    Color getTextColor();

    @NotNull
    Color getTextColor2();

    @NotNull
    Color getHeaderColor();

    @NotNull
    Color getBorderColor2();

    @NotNull
    Color getHighlightColor2();

    @NotNull
    Color getSelectionColor2();
}
