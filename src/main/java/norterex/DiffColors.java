package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colors one side of a diff view paints with.
 */
public interface DiffColors extends ThemeColors2 {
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
    Color getModifiedSectionBackground();

    @NotNull
    Color getHeaderColor();

    @NotNull
    Color getAddedSectionBackground();

    @NotNull
    Color getAddedLineBackground();

    @NotNull
    Color getRemovedLineBackground();

    /**
     * Whether the caret line of a focused view gets the special background.
     */
    boolean isSpecialEnabled();

    /**
     * The background of the caret line of a focused view.
     */
    @NotNull
    Color getSpecialColor();

    /**
     * The background of a changed block in a view whose lines can be selected.
     */
    @NotNull
    Color getChangedColor();

    /**
     * The background of a changed block in a view whose lines cannot be selected.
     */
    @NotNull
    Color getUnchangedColor();
}
