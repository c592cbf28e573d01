/*
 * Exposes named theme colors for the commit graph on one Display. Each method looks its key up
 * through ThemeHelper on every call, and no result is cached. Four dot colors (common, ahead,
 * behind and auxiliary) first try their own key and fall back to the generic "graph.dot" key when
 * that key has no color. All other methods ask requireThemeColor for a single key with no
 * fallback. The display field comes from the GraphColors2 base class set up in the constructor.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class GraphColorScheme extends GraphColors2 {

    public GraphColorScheme(@NotNull Display d) {
        super(d);
    }

    public Color pushableColor() {
        return ThemeHelper.requireThemeColor("graph.dot.pushable", display);
    }

    public Color bisectGoodColor() {
        return ThemeHelper.requireThemeColor("graph.dot.bisectGood", display);
    }

    public Color bisectBadColor() {
        return ThemeHelper.requireThemeColor("graph.dot.bisectBad", display);
    }

    public Color anchorColor() {
        return ThemeHelper.requireThemeColor("graph.dot.anchor", display);
    }

    public Color commonConnectorColor() {
        return ThemeHelper.requireThemeColor("graph.connector.common", display);
    }

    public Color aheadConnectorColor() {
        return ThemeHelper.requireThemeColor("graph.connector.ahead", display);
    }

    public Color behindConnectorColor() {
        return ThemeHelper.requireThemeColor("graph.connector.behind", display);
    }

    public Color auxiliaryConnectorColor() {
        return ThemeHelper.requireThemeColor("graph.connector.auxiliary", display);
    }

    public Color commonDotColor() {
        var color = ThemeHelper.getThemeColor("graph.dot.common", display);
        // getThemeColor may return null, and only then is the required generic dot color used; for
        // example, a theme without "graph.dot.common" draws common dots in the "graph.dot" color.
        return color != null ? color : ThemeHelper.requireThemeColor("graph.dot", display);
    }

    public Color aheadDotColor() {
        var color = ThemeHelper.getThemeColor("graph.dot.ahead", display);
        return color != null ? color : ThemeHelper.requireThemeColor("graph.dot", display);
    }

    public Color behindDotColor() {
        var color = ThemeHelper.getThemeColor("graph.dot.behind", display);
        return color != null ? color : ThemeHelper.requireThemeColor("graph.dot", display);
    }

    public Color incomingDotColor() {
        return ThemeHelper.requireThemeColor("graph.dot.incoming", display);
    }

    public Color auxiliaryDotColor() {
        var color = ThemeHelper.getThemeColor("graph.dot.auxiliary", display);
        return color != null ? color : ThemeHelper.requireThemeColor("graph.dot", display);
    }

    public Color wtIndexModifiedColor() {
        return ThemeHelper.requireThemeColor("graph.dot.wtIndexModified", display);
    }

    public Color wtIndexUnmodifiedColor() {
        return ThemeHelper.requireThemeColor("graph.dot.wtIndexUnmodified", display);
    }

    public Color wtIndexNotYetEvaluatedColor() {
        return ThemeHelper.requireThemeColor("graph.dot.wtIndexNotYetEvaluated", display);
    }
}
