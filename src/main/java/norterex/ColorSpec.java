/*
 * Wraps one color source, which is a theme key string, a system color constant, a fixed RgbColor
 * or a ColorProvider. resolve turns it into an SWT Color for a given control and looks the color
 * up anew on each call. Equality and hashing go by the wrapped value.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorSpec {
    // Either a String, an Integer, an RgbColor, or a ColorProvider.
    private final Object value;

    /**
     * A null spec gives null; the final throw covers any value outside the four types the
     * constructors store, with an int boxed to Integer.
     */
    public static @Nullable Color resolve(@Nullable ColorSpec spec, @NotNull Control control) {
        if (spec == null) {
            return null;
        }
        if (spec.value instanceof RgbColor) {
            return UiThread.getEventQueue().getColor((RgbColor) spec.value);
        }
        if (spec.value instanceof Integer) {
            return control.getDisplay().getSystemColor((Integer) spec.value);
        }
        if (spec.value instanceof ColorProvider) {
            return ((ColorProvider) spec.value).getColor(control);
        }
        if (spec.value instanceof String) {
            return ThemeHelper.getThemeColor((String) spec.value, control);
        }
        throw new RegistrationException();
    }

    public static ColorSpec blendSystem(int s1, int s2, double t) {
        // The two system colors are blended on each resolve; RgbColor clamps t to [0,1], so t 0.25
        // lands a quarter of the way from s1 to s2.
        return new ColorSpec(control -> {
            RgbColor rgb = RgbColor.blend(control.getDisplay().getSystemColor(s1),
                    control.getDisplay().getSystemColor(s2), t);
            return UiThread.getEventQueue().getColor(rgb);
        });
    }

    public ColorSpec(@NotNull RgbColor value) {
        this.value = value;
    }

    public ColorSpec(@NotNull ColorProvider value) {
        this.value = value;
    }

    public ColorSpec(@NotNull String value) {
        this.value = value;
    }

    public ColorSpec(int value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ColorSpec that = (ColorSpec) obj;
        return Objects.equals(value, that.value);
    }
}
