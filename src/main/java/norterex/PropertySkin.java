/*
 * Themes widgets from string values looked up through a Converter, such as a Properties table.
 * Each widget hook maps its widget kind to a key prefix such as "label" or "toolBar".
 * applyForeground and applyBackground then look up "<prefix>.foreground" and
 * "<prefix>.background", trying a "#skinClass" variant first, and use the nearest non-TabFolder
 * parent's color as what "inherit" stands for. Every lookup goes through resolveKey, which follows
 * chained references and prefers platform-suffixed keys, and then through parseColor, which turns
 * the text into a cached Color. While suspended, the hooks call ThemeHelper's restore methods
 * instead of pushing theme colors.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PropertySkin extends AbstractSkin implements KeyedColorSource {
    /**
     * Returns the text for a key, or null when the key is absent; a null ends a chain in
     * resolveKey.
     */
    private final Converter resolver;
    /**
     * One of "_osx", "_win" or "_linux", with macOS tested first. resolveKey tries the key plus
     * this suffix before the plain key, so on Windows "label.background_win" overrides
     * "label.background".
     */
    private final String platformSuffix;

    public PropertySkin(@NotNull Properties properties) {
        // Properties.getProperty yields null for a missing key, which resolveKey treats as absent.
        this(key -> properties.getProperty((String) key));
    }

    public PropertySkin(@NotNull Converter resolver) {
        this.resolver = resolver;
        platformSuffix = "_" + (Platform2.isMac() ? "osx" : Platform2.isWindows() ? "win" : "linux");
    }

    @Override
    public void activate(@NotNull Display display) {
        super.activate(display);
        // Registers this skin as the display's color theme once super.activate has stored the
        // display.
        ThemeHelper.setColorTheme(display, this);
    }

    @Override
    public void release() {
        // Unregisters before super.release, which disposes the cached colors and clears the
        // display field.
        ThemeHelper.setColorTheme(display, null);
        super.release();
    }

    @Override
    protected void skinDock(@NotNull DockTabFolder dock) {
        // Dock colors come from the "dockTabFolder" keys, and the border and highlight are set
        // after them from the selection keys.
        skinKeyed(dock, "dockTabFolder");

        // A suspended dock gets null border and highlight colors rather than themed ones.
        if (suspended) {
            dock.setBorderColor(null);
            dock.setHighlightColor((Color) null);
            return;
        }

        String skinClass = ThemeHelper.getSkinClass(dock);
        // A missing selection key yields null, which goes to the setter unchanged. The parent's
        // colors are used only when the value is "inherit" or the skin class is "inherit".
        dock.setBorderColor(getColorOr("dockTabFolder.selection.foreground", skinClass, getNonTabParent(dock).getForeground()));
        dock.setHighlightColor(getColorOr("dockTabFolder.selection.background", skinClass, getNonTabParent(dock).getBackground()));
    }

    @Override
    protected void skinTabFolder(@NotNull TabFolder folder) {
        String skinClass = ThemeHelper.getSkinClass(folder);
        // On macOS only the background is themed, and the foreground is left to the platform.
        if (!Platform2.isMac()) {
            applyForeground(folder, "tabFolder", skinClass);
        }
        applyBackground(folder, "tabFolder", skinClass);
    }

    @Override
    protected void skinBackgroundComposite(@NotNull BackgroundComposite composite) {
        skinKeyed(composite, "tabFolder");
        // INHERIT_FORCE makes every child take this composite's background in SWT.
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
    }

    @Override
    protected void skinTable(@NotNull Table table) {
        // Handled here rather than through applyColors because the headers need colors too; the
        // one skin class read here serves all four keys.
        String skinClass = ThemeHelper.getSkinClass(table);
        if (suspended) {
            ThemeHelper.restoreForeground(table);
            ThemeHelper.restoreBackground(table);
            // The header setters are wrapped so that a failure there is only logged and does not
            // end skinning of the table.
            try {
                table.setHeaderBackground(null);
                table.setHeaderForeground(null);
            } catch (Throwable e) {
                LOG.error(e);
            }
            return;
        }

        // The "own" class leaves the table's colors entirely to the widget.
        if (Objects.equals(skinClass, "own")) {
            return;
        }

        final Composite nonTabParent = getNonTabParent(table);

        // A control with no parent falls back to the system widget color.
        final Color defaultBackground = nonTabParent != null
                ? nonTabParent.getBackground()
                : systemColor(SWT.COLOR_WIDGET_BACKGROUND);

        final Color background = getColorOr("table.background", skinClass, defaultBackground);
        if (background != null) {
            ThemeHelper.pushBackground(background, table);
        }

        final Color defaultForeground = nonTabParent != null
                ? nonTabParent.getForeground()
                : systemColor(SWT.COLOR_WIDGET_FOREGROUND);

        final Color foreground = getColorOr("table.foreground", skinClass, defaultForeground);
        if (foreground != null) {
            ThemeHelper.pushForeground(foreground, table);
        }

        // Despite their names, these hold the header colors themselves, with the parent-derived
        // defaults as what "inherit" means rather than the table colors just resolved. For
        // example, if "table.header.background" is absent the result is null and the header
        // background is left alone.
        final Color defaultHeaderBackground =
                getColorOr("table.header.background", skinClass, defaultBackground);

        final Color defaultHeaderForeground =
                getColorOr("table.header.foreground", skinClass, defaultForeground);

        try {
            if (defaultHeaderBackground != null) {
                table.setHeaderBackground(defaultHeaderBackground);
            }
            if (defaultHeaderForeground != null) {
                table.setHeaderForeground(defaultHeaderForeground);
            }
        } catch (Throwable e) {
            LOG.error(e);
        }
    }

    @Override
    protected void skinTree(@NotNull Tree tree) {
        skinKeyed(tree, "tree");
        // Runs after skinKeyed because styleTreeExpander blends the tree's current colors, which
        // must already be the themed ones.
        styleTreeExpander(tree);
    }

    @Override
    protected void skinCombo(@NotNull Combo combo) {
        skinKeyed(combo, "combo");
    }

    @Override
    protected void skinToolBar(@NotNull ToolBar bar) {
        skinKeyed(bar, "toolBar");
    }

    @Override
    protected void skinToolBarWrapper(@NotNull ToolbarComposite toolbar) {
        skinKeyed(toolbar, "toolBar");

        Color borderColor = null;
        Color shadowColor = null;

        // Only base keys are read here, with no skin class and no default, so "inherit" yields
        // null. When suspended or when a key is absent, null is passed to both setters.
        if (!suspended) {
            borderColor = getColorOr("toolBar.background.selected", null, null);
            shadowColor = getColorOr("toolBar.background.hover", null, null);
        }

        toolbar.setBorderColor(borderColor);
        toolbar.setShadowColor(shadowColor);
    }

    @Override
    protected void skinStyledText(@NotNull final StyledText text) {
        skinKeyed(text, "styledText");

        // Texts with the "no-selection" class keep their default selection colors; only their
        // foreground and background are themed.
        if (Objects.equals(ThemeHelper.getSkinClass(text), "no-selection")) {
            return;
        }

        // The listener is kept on the widget through ThemeHelper, so repeated skinning adds it
        // only once and a suspended skin can find and remove it.
        final Listener themeListener = ThemeHelper.getThemeListener(text);
        if (suspended) {
            if (themeListener != null) {
                text.removeListener(SWT.FocusIn, themeListener);
                text.removeListener(SWT.FocusOut, themeListener);
                ThemeHelper.setThemeListener(text, null);
            }
            return;
        }

        if (themeListener == null) {
            // One listener serves both events, switching the selection colors between the focused
            // and unfocused keys.
            final Listener listener = event -> {
                if (event.type == SWT.FocusIn) {
                    applySelectionColors(text, true);
                } else if (event.type == SWT.FocusOut) {
                    applySelectionColors(text, false);
                }
            };
            text.addListener(SWT.FocusIn, listener);
            text.addListener(SWT.FocusOut, listener);
            ThemeHelper.setThemeListener(text, listener);
        }
        // Applied at once because focus events arrive only on a later change of focus.
        applySelectionColors(text, text.isFocusControl());
    }

    @Override
    protected void skinComposite(@NotNull Composite composite) {
        String skinClass = ThemeHelper.getSkinClass(composite);
        // An untagged composite whose parent passes its background down takes INHERIT_DEFAULT and
        // the parent's foreground instead of the "composite" keys; this branch does not check
        // suspended.
        if (skinClass == null) {
            Composite parent = composite.getParent();
            if (parent.getBackgroundMode() != SWT.INHERIT_NONE) {
                composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
                composite.setForeground(parent.getForeground());
                return;
            }
        }

        applyColors(composite, "composite", skinClass);
    }

    @Override
    protected void skinShell(@NotNull Shell shell) {
        skinKeyed(shell, "shell");
    }

    @Override
    protected void skinText(@NotNull Control control) {
        skinKeyed(control, "text");
    }

    @Override
    protected void skinButton(@NotNull Control control) {
        int style = control.getStyle();
        String skinClass;
        // CHECK is tested before RADIO. A push button with neither bit uses "button", so its
        // background key is "button.background".
        if ((style & SWT.CHECK) != 0) {
            skinClass = "checkbox";
        } else if ((style & SWT.RADIO) != 0) {
            skinClass = "radiobutton";
        } else {
            skinClass = "button";
        }

        skinKeyed(control, skinClass);
    }

    @Override
    protected void skinSash(@NotNull Control control) {
        skinKeyed(control, "sash");
    }

    @Override
    protected void skinLink(@NotNull Control control) {
        skinKeyed(control, "link");
    }

    @Override
    protected void skinLabel(@NotNull Control control) {
        skinKeyed(control, "label");
    }

    @Override
    protected void skinScale(@NotNull Control control) {
        skinKeyed(control, "scale");
    }

    @Override
    protected void skinSkinnable(@NotNull Skinnable skinnable) {
        // The widget reads its own colors through this skin's KeyedColorSource methods.
        skinnable.applySkin(this);
    }

    /**
     * No default color is given, so a value of "inherit" yields null here.
     */
    @Override
    @Nullable
    public Color getColor(String key) {
        String color = resolveKey(key);
        return color != null ? parseColor(color, null) : null;
    }

    /**
     * Suppose the key is "label.background" and the skin class is "dark". "label.background#dark"
     * is tried first and wins if found; otherwise "label.background" is used, and if that is
     * absent too the result is null, not defaultColor. The class "inherit" returns defaultColor
     * without any lookup.
     */
    @Override
    @Nullable
    public Color getColorOr(String key, @Nullable String skinClass, @Nullable Color defaultColor) {
        if (skinClass != null) {
            if (Objects.equals(skinClass, "inherit")) {
                return defaultColor;
            }

            String specificKey = key + '#' + skinClass;
            String color = resolveKey(specificKey);
            if (color != null) {
                return parseColor(color, defaultColor);
            }
        }

        String color = resolveKey(key);
        return color != null
                ? parseColor(color, defaultColor)
                : null;
    }

    private void applySelectionColors(@NotNull StyledText text, boolean focus) {
        // The focus flag picks between two key sets, and a null from getColor goes straight to the
        // setter.
        text.setSelectionBackground(getColor(DpiUtil.selectionBackgroundKey(focus)));
        text.setSelectionForeground(getColor(DpiUtil.selectionForegroundKey(focus)));
    }

    private void skinKeyed(Control control, String skinKey) {
        applyColors(control, skinKey, ThemeHelper.getSkinClass(control));
    }

    private void applyColors(Control control, String skinKey, @Nullable String skinClass) {
        applyForeground(control, skinKey, skinClass);
        applyBackground(control, skinKey, skinClass);
    }

    private void applyBackground(Control control, String skinKey, @Nullable String skinClass) {
        // When suspended, the widget's color is restored instead of themed; widgets with the "own"
        // class are never touched.
        if (suspended) {
            ThemeHelper.restoreBackground(control);
            return;
        }
        if (Objects.equals(skinClass, "own")) {
            return;
        }
        final Composite nonTabParent = getNonTabParent(control);
        final Color defaultColor = nonTabParent != null
                ? nonTabParent.getBackground()
                : systemColor(SWT.COLOR_WIDGET_BACKGROUND);

        final Color background = getColorOr(skinKey + ".background", skinClass, defaultColor);
        // A null result, from a missing key or the value "default", leaves the background as it
        // is.
        if (background != null) {
            ThemeHelper.pushBackground(background, control);
        }
    }

    private void applyForeground(Control control, String skinKey, @Nullable String skinClass) {
        if (suspended) {
            ThemeHelper.restoreForeground(control);
            return;
        }
        if (Objects.equals(skinClass, "own")) {
            return;
        }
        final Composite nonTabParent = getNonTabParent(control);
        final Color defaultColor = nonTabParent != null
                ? nonTabParent.getForeground()
                : systemColor(SWT.COLOR_WIDGET_FOREGROUND);

        final Color foreground = getColorOr(skinKey + ".foreground", skinClass, defaultColor);
        if (foreground != null) {
            ThemeHelper.pushForeground(foreground, control);
        }
    }

    @Nullable
    private Color parseColor(String color, @Nullable Color defaultColor) {
        // Starts at a depth of 5, which caps how deep derive and blend may nest.
        return parseColorAtDepth(color, defaultColor, 5);
    }

    // Understands "#rrggbb", "inherit", "default", "derive(color, a, b)" and "blend(color1, color2, ratio)";
    // nested references are followed only down to the given depth.
    @Nullable
    private Color parseColorAtDepth(String color, @Nullable Color defaultColor, int depth) {
        if (color.startsWith("#")) {
            try {
                // Parsed as an unsigned hex int, so "#3C7FB1" becomes 0x3C7FB1 and goes to
                // rgbColor; text that is not hex is logged and gives null.
                return rgbColor(Integer.parseUnsignedInt(color.substring(1), 16));
            } catch (NumberFormatException e) {
                LOG.error("Could not parse color " + color, e);
                return null;
            }
        }

        if (color.equals("inherit")) {
            // "inherit" gives the caller's default, and "default" gives null, so no color is
            // pushed to the widget.
            return defaultColor;
        } else if (color.equals("default")) {
            return null;
        } else if (color.startsWith("derive(") && color.endsWith(")")) {
            // Each nested derive or blend costs one level, and a value that reaches zero is
            // refused with an error.
            if (depth == 0) {
                LOG.error("Max depth exceeded " + color);
                return null;
            }
            List values = TextUtils.splitWithDelimiters(
                    color.substring("derive(".length(), color.length() - ")".length()),
                    ",", false);

            // Take "derive(label.background, 0.1, -0.2)": it must split into exactly three parts.
            // The first part is resolved as a key or a color, and the other two are parsed as
            // floats for RgbColor.adjust.
            if (values.size() != 3) {
                LOG.error("Could not parse color " + color);
                return null;
            }

            Color col = resolveColor(((String) values.get(0)).trim(), defaultColor, depth - 1);
            // A first part that resolves to null, such as "default", cannot be derived and gives
            // null.
            if (col == null) {
                LOG.error("Null-value could not be handled " + color);
                return null;
            }
            try {
                float brightness = Float.parseFloat(((String) values.get(1)).trim());
                float saturation = Float.parseFloat(((String) values.get(2)).trim());
                return deriveColor(col, brightness, saturation);
            } catch (NumberFormatException e) {
                LOG.error("Could not parse color " + color);
                return null;
            }
        } else if (color.startsWith("blend(") && color.endsWith(")")) {
            if (depth == 0) {
                LOG.error("Max depth exceeded " + color);
                return null;
            }
            List values = TextUtils.splitWithDelimiters(
                    color.substring("blend(".length(), color.length() - ")".length()),
                    ",", false);

            if (values.size() != 3) {
                LOG.error("Could not parse color " + color);
                return null;
            }

            // Both colors must resolve to non-null, and the third part is the float ratio handed
            // to RgbColor.blend.
            Color first = resolveColor(((String) values.get(0)).trim(), defaultColor, depth - 1);
            if (first == null) {
                LOG.error("Null-value 1 could not be handled " + color);
                return null;
            }
            Color second = resolveColor(((String) values.get(1)).trim(), defaultColor, depth - 1);
            if (second == null) {
                LOG.error("Null-value 2 could not be handled " + color);
                return null;
            }
            try {
                float ratio = Float.parseFloat(((String) values.get(2)).trim());
                return blendColors(first, second, ratio);
            } catch (NumberFormatException e) {
                LOG.error("Could not parse color " + color);
                return null;
            }
        } else {
            // Any other text is logged as a warning and gives null.
            LOG.warn("Could not parse color " + color);
            return null;
        }
    }

    @Nullable
    private Color resolveColor(String col, @Nullable Color defaultColor, int depth) {
        // An argument that is a known key is replaced by its resolved text; otherwise it is parsed
        // as written, for example "#ffffff".
        String value = resolveKey(col);
        if (value != null) {
            col = value;
        }
        return parseColorAtDepth(col, defaultColor, depth);
    }

    private Color blendColors(Color color1, Color color2, float ratio) {
        // Blended and derived colors go through rgbColor, so they are cached and disposed with the
        // skin.
        return rgbColor(RgbColor.blend(color1, color2, ratio).getPacked());
    }

    private Color deriveColor(Color color, float z, float y) {
        return rgbColor(RgbColor.adjust(color.getRGB(), z, y));
    }

    // Follows chained key references (at most 5 steps), preferring the platform-specific key at each step.
    @Nullable
    private String resolveKey(String key) {
        // For example, "label.background" resolves to "base.bg", which resolves to "#202020"; the
        // next lookup, of "#202020", finds nothing, so "#202020" is returned. A key absent on the
        // first step gives null, and after five found steps the last value is returned even if it
        // is itself a key.
        int i = 0;
        String previous = null;
        do {
            String value = (String) resolver.convert(key + platformSuffix);
            if (value == null) {
                value = (String) resolver.convert(key);
            }

            if (value == null) {
                return previous;
            }

            previous = value;
            key = value;
        } while (++i < 5);

        return previous;
    }

    // Nearest parent that is not a TabFolder.
    private Composite getNonTabParent(Control control) {
        // A control inside a TabFolder inside a Composite returns that Composite; null comes back
        // when the chain ends with no parent.
        while (true) {
            Composite parent = control.getParent();
            if (parent instanceof TabFolder) {
                control = parent;
            } else {
                return parent;
            }
        }
    }
}
