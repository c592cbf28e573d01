package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * How one row of the commit graph is painted: where its cell starts, the color scheme and dot
 * styles, and whether the graph keeps its colors. A focused selected row with the graph inverted
 * for selected lines is painted without them, its head marker filled in the row's foreground.
 */
public class PaintState {
    public final int originX;
    public final int originY;
    public final boolean colorKey;
    public final CommitGraphColorScheme colors;
    public final GraphColorSource renderers;
    // the background, for the halo of the commit dots
    public final Color flags;
    public final Color markerColor;
    private final boolean selected;

    public PaintState(int originX, int originY, boolean selected, boolean invertSelected, boolean focused, boolean hovered, Color foreground, Color background, @NotNull CommitGraphColorScheme colors, @NotNull GraphColorSource renderers, @NotNull Display display) {
        this.originX = originX;
        this.originY = originY;
        this.selected = selected || hovered;
        this.colorKey = !(selected && focused && invertSelected);
        this.colors = colors;
        this.renderers = renderers;
        this.flags = background;
        this.markerColor = this.colorKey ? null : foreground;
    }

    /**
     * Whether the row is selected or under the mouse.
     */
    public boolean getStyle() {
        return this.selected;
    }

    public boolean hasMarkerColor() {
        return this.markerColor != null;
    }
}
