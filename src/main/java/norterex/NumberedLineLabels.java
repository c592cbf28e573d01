/*
 * Default label provider: one-based line numbers, no background override, the requested background
 * kept unchanged, and every label visible.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NumberedLineLabels implements LineLabelProvider {

    @Override
    public @NotNull String getLabel(int line) {
        return String.valueOf(line + 1);
    }

    @Override
    public @NotNull String getLabelBeforeLine(int line) {
        // The label before line n is the label of n - 1, which is the number n; the ruler passes
        // the line count here to measure the widest label.
        return getLabel(line - 1);
    }

    @Override
    public @Nullable Color getBackground(int line, @NotNull ThemeColors2 style) {
        return null;
    }

    @Override
    public @Nullable Color adjustBackground(int line, @Nullable Color askedColor, @NotNull ThemeColors2 style) {
        return askedColor;
    }

    @Override
    public boolean isLabelVisible(int line) {
        return true;
    }
}
