/*
 * Turns the color values of whichever theme the supplier currently returns into SWT colors for the
 * editor. Each fixed getter reads one theme value and hands it to its own ColorCacheSlot, which
 * reuses its last color until that value changes, while colorFor keeps a slot per text style in a
 * map. Every color a slot creates lands in the shared list, and refresh disposes them all so each
 * slot rebuilds on its next request. The slot field names do not describe the theme values they
 * hold, so follow each getter's code.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class ThemeColorCache implements ThemeColors2 {
    /**
     * Filled by the slots as they create colors and emptied by refresh. A slot that rebuilds
     * because its theme value changed leaves its previous color here, still undisposed, until the
     * next refresh.
     */
    final List<Color> colors = new ArrayList<Color>();
    /**
     * Slots per text style are created on first request and, unlike the colors, survive refresh.
     */
    private final Map<TextStyle2, ColorCacheSlot> colorsByKey = new HashMap<TextStyle2, ColorCacheSlot>();
    /**
     * Asked on every color request, so a different theme from the supplier shows up without
     * rebuilding this cache.
     */
    private final ObjectSupplier<AbstractColorTheme> themeSource;
    /**
     * Display on which the slots create their colors.
     */
    final Display display;
    private final ColorCacheSlot backgroundCache = new ColorCacheSlot(this);
    private final ColorCacheSlot cursorCache = new ColorCacheSlot(this);
    private final ColorCacheSlot selectionCache = new ColorCacheSlot(this);
    private final ColorCacheSlot highlightCache = new ColorCacheSlot(this);
    private final ColorCacheSlot borderCache = new ColorCacheSlot(this);
    private final ColorCacheSlot statusCache = new ColorCacheSlot(this);
    private final ColorCacheSlot gutterCache = new ColorCacheSlot(this);
    private final ColorCacheSlot lineCache = new ColorCacheSlot(this);
    private final ColorCacheSlot accentCache = new ColorCacheSlot(this);
    private final ColorCacheSlot markerCache = new ColorCacheSlot(this);
    private final ColorCacheSlot hintCache = new ColorCacheSlot(this);

    public ThemeColorCache(ObjectSupplier<AbstractColorTheme> resolver, Display display) {
        this.themeSource = resolver;
        this.display = display;
    }

    @Override
    public void refresh() {
        // Disposes all created colors; each slot rebuilds its disposed color on its next request.
        for (Color color : colors) {
            color.dispose();
        }
        colors.clear();
    }

    @Override
    @NotNull
    public Color getControlColor(@NotNull Control control) {
        if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Not cached: delegated to BorderPanel for the given control on each call.
        Color result = BorderPanel.borderColor(control);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getPrimaryColor() {
        // Primary color: foreground text, held in backgroundCache.
        Color result = backgroundCache.getColor(getTheme().getForegroundText(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getSecondaryColor() {
        // Secondary color: whitespace foreground, held in cursorCache.
        Color result = cursorCache.getColor(getTheme().getForegroundWhitespace(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getBorderColor() {
        // Border color: trailing-whitespace foreground.
        Color result = selectionCache.getColor(getTheme().getForegroundTrailingWhitespace(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getSelectionColor() {
        // Selection color: editable background.
        Color result = highlightCache.getColor(getTheme().getBackgroundEditable(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getHighlightColor() {
        // Highlight color: read-only background.
        Color result = borderCache.getColor(getTheme().getBackgroundReadOnly(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    public boolean isDark() {
        // Dark mode is read from the theme's current-line highlight flag, not derived from any
        // color.
        return getTheme().isHighlightCurrentLine();
    }

    @Override
    @NotNull
    public Color getTextColor() {
        // Text color: current-line background, held in statusCache.
        Color result = statusCache.getColor(getTheme().getBackgroundCurrentLine(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getLinkColor() {
        // Link color: gutter background.
        Color result = gutterCache.getColor(getTheme().getBackgroundGutter(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getErrorColor() {
        // Error color: gutter foreground.
        Color result = lineCache.getColor(getTheme().getForegroundGutter(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color colorFor(@NotNull TextStyle2 key) {
        if (key == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        ColorCacheSlot cacheEntry = colorsByKey.get(key);
        // Lookups rely on TextStyle2 equality; a new key gets a fresh slot that stays in the map.
        if (cacheEntry == null) {
            cacheEntry = new ColorCacheSlot(this);
            colorsByKey.put(key, cacheEntry);
        }
        // A null theme color for the key makes the slot throw IllegalArgumentException.
        Color result = cacheEntry.getColor(getTheme().getColor(key), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @NotNull
    protected final AbstractColorTheme getTheme() {
        // A supplier returning null makes isDark and every color getter except getControlColor
        // throw.
        AbstractColorTheme theme = themeSource.getObject();
        if (theme == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return theme;
    }

    @Override
    @NotNull
    public Color getAddedColor() {
        // Added color: compact-separator foreground.
        Color result = accentCache.getColor(getTheme().getForegroundCompactSeparator(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getRemovedColor() {
        // Removed color: compact-separator background.
        Color result = markerCache.getColor(getTheme().getBackgroundCompactSeparator(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    public Color getWarningColor() {
        // Warning color: comment background.
        Color result = hintCache.getColor(getTheme().getBackgroundComment(), false);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }
}
