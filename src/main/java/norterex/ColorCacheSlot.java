/*
 * Single-entry cache holding one SWT color built from a theme color value, rebuilt when the value
 * changes or when the owner's refresh has disposed it. Every color it creates is added to the
 * owner's list so the owner can dispose them together.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

public class ColorCacheSlot {
    private Color color;
    private RgbColor source;
    final ThemeColorCache owner;

    public ColorCacheSlot(ThemeColorCache owner) {
        this.owner = owner;
    }

    public Color getColor(@NotNull RgbColor colorValue, boolean darken) {
        if (colorValue == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Reuses the cached color only when it exists, is not disposed and the source value is equal.
        if (color != null && !color.isDisposed() && Objects.equals(this.source, colorValue)) {
            return this.color;
        }
        this.source = colorValue;
        if (darken) {
            RGB rgb = colorValue.toRgb();
            // The darkened variant scales each channel by 0.8 and truncates, e.g. red 200 becomes
            // 160 and 101 becomes 80.
            color = new Color(owner.display, (int) (rgb.red * 0.8), (int) (rgb.green * 0.8), (int) (rgb.blue * 0.8));
        } else {
            color = colorValue.toColor(owner.display);
        }
        owner.colors.add(color);
        return color;
    }
}
