package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Strategy for line labels, label background, and label visibility.
 */
public interface LineLabelProvider {

    /**
     * Provides the label drawn for one line.
     *
     * @param line 0-based line index
     * @return label text
     */
    @NotNull String getLabel(int line);

    /**
     * Provides the label before a line.
     *
     * @param line 0-based line index
     * @return label text
     */
    @NotNull String getLabelBeforeLine(int line);

    /**
     * Provides a background override for the line label.
     *
     * @param line 0-based line index
     * @param style color context
     * @return background color, or {@code null}
     */
    @Nullable Color getBackground(int line, @NotNull ThemeColors2 style);

    /**
     * Adjusts an automatically selected label background.
     *
     * @param line 0-based line index
     * @param askedColor default background color
     * @param style color context
     * @return adjusted background color, or {@code null}
     */
    @Nullable Color adjustBackground(int line, @Nullable Color askedColor, @NotNull ThemeColors2 style);

    /**
     * Returns whether the line label should be drawn.
     *
     * @param line 0-based line index
     * @return {@code true} when the label should be drawn
     */
    boolean isLabelVisible(int line);
}
