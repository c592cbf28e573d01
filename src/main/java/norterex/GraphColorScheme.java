package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Supplies graph colors from the theme, one lookup per call, so a theme change shows on the next
 * call without recreating this object.
 */
public final class GraphColorScheme extends GraphColors2 {

    public GraphColorScheme(@NotNull Display d) {
        super(d);
    }

    /**
     * Uses requireThemeColor, so the theme must define this key; no fallback applies here.
     */
    public Color pushableColor() {
        return ThemeHelper.requireThemeColor("graph.dot.pushable", _display);
    }

    public Color bisectGoodColor() {
        return ThemeHelper.requireThemeColor("graph.dot.bisectGood", _display);
    }

    public Color bisectBadColor() {
        return ThemeHelper.requireThemeColor("graph.dot.bisectBad", _display);
    }

    public Color anchorColor() {
        return ThemeHelper.requireThemeColor("graph.dot.anchor", _display);
    }

    public Color commonConnectorColor() {
        return ThemeHelper.requireThemeColor("graph.connector.common", _display);
    }

    public Color aheadConnectorColor() {
        return ThemeHelper.requireThemeColor("graph.connector.ahead", _display);
    }

    public Color behindConnectorColor() {
        return ThemeHelper.requireThemeColor("graph.connector.behind", _display);
    }

    public Color auxiliaryConnectorColor() {
        return ThemeHelper.requireThemeColor("graph.connector.auxiliary", _display);
    }

    /**
     * Dot colors for common, ahead, behind and auxiliary commits fall back to the generic
     * "graph.dot" key when their own key is unset, so a theme only has to define that one entry.
     */
    public Color commonDotColor() {
        var color = ThemeHelper.getThemeColor("graph.dot.common", _display);
        return color != null ? color : ThemeHelper.requireThemeColor("graph.dot", _display);
    }

    public Color aheadDotColor() {
        var color = ThemeHelper.getThemeColor("graph.dot.ahead", _display);
        return color != null ? color : ThemeHelper.requireThemeColor("graph.dot", _display);
    }

    public Color behindDotColor() {
        var color = ThemeHelper.getThemeColor("graph.dot.behind", _display);
        return color != null ? color : ThemeHelper.requireThemeColor("graph.dot", _display);
    }

    /**
     * Unlike the other dot colors, incoming has no "graph.dot" fallback and must be defined.
     */
    public Color incomingDotColor() {
        return ThemeHelper.requireThemeColor("graph.dot.incoming", _display);
    }

    public Color auxiliaryDotColor() {
        var color = ThemeHelper.getThemeColor("graph.dot.auxiliary", _display);
        return color != null ? color : ThemeHelper.requireThemeColor("graph.dot", _display);
    }

    /**
     * The three working-tree/index colors are all required keys, with no shared fallback.
     */
    public Color wtIndexModifiedColor() {
        return ThemeHelper.requireThemeColor("graph.dot.wtIndexModified", _display);
    }

    public Color wtIndexUnmodifiedColor() {
        return ThemeHelper.requireThemeColor("graph.dot.wtIndexUnmodified", _display);
    }

    public Color wtIndexNotYetEvaluatedColor() {
        return ThemeHelper.requireThemeColor("graph.dot.wtIndexNotYetEvaluated", _display);
    }
}
