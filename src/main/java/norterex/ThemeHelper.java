/*
 * Static helpers that keep theming state in SWT data slots on controls and on the display. Colours
 * set with pushBackground or pushForeground remember the first original colour until the matching
 * restore puts it back. Colour themes are stacked per control or per display with
 * CompositeColorTheme, with the newest layer on top; setting null removes one layer. getThemeColor
 * for a control searches the display theme under the skin class first, then the control's own
 * theme, then the display theme under the plain key.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeHelper {

    @Nullable
    public static String getSkinClass(final Control ctrl) {
        return TextUtils.trimToNull(ClassUtils.castIfInstance(ctrl.getData("org.eclipse.swt.skin.class"), String.class));
    }

    public static void setSkinClass(@Nullable String value, @NotNull final Control ctrl) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        // Compares against the stored value as getSkinClass returns it, so an equal value leaves
        // the data untouched.
        if (Objects.equals(value, getSkinClass(ctrl))) {
            return;
        }

        ctrl.setData("org.eclipse.swt.skin.class", value);
    }

    /**
     * Returns the colour saved by the first pushBackground. Before any push, or after a restore,
     * this is just the current background.
     */
    public static Color getOriginalBackground(@NotNull final Control ctrl) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        @Nullable
        final Color color = ClassUtils.castIfInstance(ctrl.getData("background.prev"), Color.class);
        return color != null ? color : ctrl.getBackground();
    }

    public static Color getOriginalForeground(@NotNull final Control ctrl) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        @Nullable
        final Color color = ClassUtils.castIfInstance(ctrl.getData("foreground.prev"), Color.class);
        return color != null ? color : ctrl.getForeground();
    }

    public static void pushBackground(@NotNull final Color color, @NotNull final Control ctrl) {
        if (color == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        // Only the first push saves a colour. For example, a white control pushed red and then
        // blue keeps white saved, and restoreBackground returns it to white.
        if (ctrl.getData("background.prev") == null) {
            ctrl.setData("background.prev", ctrl.getBackground());
        }
        ctrl.setBackground(color);
    }

    public static void pushForeground(@NotNull final Color color, @NotNull final Control ctrl) {
        if (color == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        // Same rule as pushBackground: the foreground from before the first push stays saved
        // through later pushes.
        if (ctrl.getData("foreground.prev") == null) {
            ctrl.setData("foreground.prev", ctrl.getForeground());
        }
        ctrl.setForeground(color);
    }

    public static void restoreBackground(@NotNull final Control ctrl) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        @Nullable
        final Color color = ClassUtils.castIfInstance(ctrl.getData("background.prev"), Color.class);
        // Without an earlier push nothing changes. Clearing the slot lets a later push save the
        // colour current at that time.
        if (color != null) {
            ctrl.setBackground(color);
            ctrl.setData("background.prev", null);
        }
    }

    public static void restoreForeground(@NotNull final Control ctrl) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        @Nullable
        final Color color = ClassUtils.castIfInstance(ctrl.getData("foreground.prev"), Color.class);
        if (color != null) {
            ctrl.setForeground(color);
            ctrl.setData("foreground.prev", null);
        }
    }

    @NotNull
    public static KeyedColorSource getColorTheme(@NotNull final Display display) {
        if (display == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        // Unlike getThemeColor, which returns null when no theme is set, this passes the slot
        // value through Assertions.checkNotNull.
        return Assertions.checkNotNull(ClassUtils.castIfInstance(display.getData("colorTheme"), KeyedColorSource.class));
    }

    static void setColorTheme(@NotNull final Control ctrl, @Nullable final KeyedColorSource theme) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        // The new theme is layered over whatever the control already holds, and null pops one
        // layer (see mergeThemes).
        ctrl.setData("colorTheme", mergeThemes(theme, ctrl.getData("colorTheme")));
    }

    static void setColorTheme(@NotNull final Display display, @Nullable final KeyedColorSource theme) {
        if (display == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        // Same stacking as the control overload, applied to the display-wide theme that
        // getThemeColor reads both first and last.
        display.setData("colorTheme", mergeThemes(theme, display.getData("colorTheme")));
    }

    @Nullable
    public static Color getThemeColor(final String key, @NotNull final Control ctrl) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        @Nullable
        final KeyedColorSource global = ClassUtils.castIfInstance(ctrl.getDisplay().getData("colorTheme"), KeyedColorSource.class);
        if (global != null) {

            // The skin-qualified lookup comes first. With skin class "dark" and key "bg", the
            // display theme is asked for "dark#bg" before the control's own theme is consulted.
            final String skinClass = getSkinClass(ctrl);
            if (skinClass != null) {
                final Color color = global.getColor(skinClass + '#' + key);
                if (color != null) {
                    return color;
                }
            }
        }

        @Nullable
        final KeyedColorSource local = ClassUtils.castIfInstance(ctrl.getData("colorTheme"), KeyedColorSource.class);
        if (local != null) {
            final Color color = local.getColor(key);
            if (color != null) {
                return color;
            }
        }

        // The plain key on the display theme is the last resort, tried after the control's local
        // theme.
        if (global != null) {
            final Color color = global.getColor(key);
            if (color != null) {
                return color;
            }
        }

        return null;
    }

    @Nullable
    public static Color getThemeColor(final String key, @NotNull final Display display) {
        if (display == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        // Delegates with no parent node and no fallback, so only colours found in the display
        // theme can come back.
        return getThemeColor(key, null, null, display);
    }

    @Nullable
    public static Color getThemeColor(final String key, @Nullable final String parentNode, @Nullable final Color fallback, @NotNull final Display display) {
        if (display == null) {
            throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        }

        @Nullable
        final KeyedColorSource global = ClassUtils.castIfInstance(display.getData("colorTheme"), KeyedColorSource.class);
        if (global != null) {
            final Color c = global.getColorOr(key, parentNode, fallback);
            if (c != null) {
                return c;
            }
        }

        // With no display theme the fallback is not returned; null comes back even when a fallback
        // was given.
        return null;
    }

    @NotNull
    public static Color requireThemeColor(final String key, @NotNull final Display display) {
        if (display == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        final Color c = getThemeColor(key, display);
        // A missing colour prints a stack trace and yields the system magenta, so callers always
        // get a non-null Color.
        if (c == null) {
            new Throwable().printStackTrace();
            return display.getSystemColor(SWT.COLOR_MAGENTA);
        } else {
            return c;
        }
    }

    @Nullable
    private static KeyedColorSource mergeThemes(@Nullable final KeyedColorSource theme, final Object oldTheme) {
        // Stacking rule: with themes A and then B set, the slot holds CompositeColorTheme(B, A).
        // Setting null then leaves A, and setting null again leaves nothing, because A is not a
        // composite.
        @Nullable KeyedColorSource local = null;
        @Nullable final KeyedColorSource prev = ClassUtils.castIfInstance(oldTheme, KeyedColorSource.class);
        if (theme != null) {
            local = prev != null ? new CompositeColorTheme(theme, prev) : theme;
        } else {
            // Only the lower layer is kept; a plain theme that was never wrapped is replaced by
            // null.
            local = prev instanceof CompositeColorTheme ? ((CompositeColorTheme)prev).second : null;
        }
        return local;
    }

    @Nullable
    public static Listener getThemeListener(@NotNull final Control ctrl) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }

        // Reads the slot that setThemeListener writes; nothing here registers the listener on the
        // control.
        return ClassUtils.castIfInstance(ctrl.getData("themeListener"), Listener.class);
    }

    public static void setThemeListener(@NotNull final Control ctrl, @Nullable final Listener listener) {
        if (ctrl == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        ctrl.setData("themeListener", listener);
    }
}
