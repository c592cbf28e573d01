/*
 * Wraps a single child control in a frame composite laid out as a three-by-three grid whose outer
 * cells are border-thick, and paints a one-pixel rectangle around the frame in a theme or blended
 * color. The static factories choose between the plain panel and HighlightBorderPanel based on the
 * platform check. Every path ends in the private constructor, which builds the grid and installs
 * the paint listener. Callers create the content child with getFrame() as its parent, then call
 * layoutChild() so the child is placed in the middle cell.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class BorderPanel {

    protected final Composite frame;
    private final GridLayoutHelper layout;

    private final int padding;

    /**
     * Prefers the theme's "border" color; otherwise it blends the widget's original background and
     * foreground with weight 0.1 and asks the event queue for a display color matching the blend.
     */
    @NotNull
    public static Color borderColor(@NotNull Control basisWidget) {
        Color border = ThemeHelper.getThemeColor("border", basisWidget.getDisplay());
        if (border != null) {
            return border;
        }

        Color bg = ThemeHelper.getOriginalBackground(basisWidget);
        Color fg = ThemeHelper.getOriginalForeground(basisWidget);

        RgbColor blend = RgbColor.blend(bg, fg, 0.1);

        return UiThread.getEventQueue().getColor(blend);
    }

    /*
     * Panel containing a single content child, surrounded by a border.
     */
    @NotNull
    public static BorderPanel create(@NotNull Composite basisWidget) {
        return new BorderPanel(basisWidget, 1, true);
    }

    @NotNull
    public static BorderPanel createDecorated(@NotNull Composite basisWidget) {
        if (Platform2.isWindows() && !Platform2.isWindows10()) {
            return createHighlighted(basisWidget);
        } else {
            return new BorderPanel(basisWidget, 1, true);
        }
    }

    @NotNull
    public static BorderPanel createFramed(@NotNull Composite basisWidget) {
        if (Platform2.isWindows() && !Platform2.isWindows10()) {
            return createHighlighted(basisWidget);
        } else {
            return new BorderPanel(basisWidget, 1, true);
        }
    }

    private BorderPanel(@NotNull Composite basisWidget, int borderThickness, boolean standard) {
        // NO_BACKGROUND leaves the frame's own background unpainted, so only the rectangle drawn
        // by the paint listener shows.
        this.frame = new Composite(basisWidget, SWT.NO_BACKGROUND);

        frame.setData("miratra.border", false);

        // Columns are border, growing content, border; rows are an optional top border, the
        // content row whose index is kept in padding, and a bottom border.
        layout = GridLayoutHelper.createGrid(frame);
        layout.addColumnScaled(borderThickness);
        layout.addColumnGrow();
        layout.addColumnScaled(borderThickness);

        if (standard) {
            layout.addRowFixed(borderThickness);
        }
        padding = layout.addRowScaled();
        layout.addRowFixed(borderThickness);

        frame.addListener(SWT.Paint, event -> {
            Control[] children = frame.getChildren();

            // Painting is skipped unless the frame holds exactly one child, the same condition
            // layoutChild enforces.
            if (children.length != 1) {
                return;
            }

            Control child = children[0];
            Point size = frame.getSize();

            paintBorder(event.gc, size, child);
        });
    }

    protected void paintBorder(GC g, Point size, Control child) {
        g.setForeground(borderColor(frame));
        g.drawRectangle(0, 0, size.x - 1, size.y - 1);
    }

    @NotNull
    public Composite getFrame() {
        return frame;
    }

    @NotNull
    public Composite layoutChild() {
        // Call this after the single content child has been created on the frame; any other child
        // count throws, with the count as the message.
        Control[] children = frame.getChildren();
        if (children.length != 1) {
            throw new AssertFailedException(String.valueOf(children.length));
        }

        layout.place(children[0], padding, 1);
        return frame;
    }

    /*
     * Panel with an additional inner frame drawn in the child's background color.
     */
    private static BorderPanel createHighlighted(Composite basisWidget) {
        return new HighlightBorderPanel(basisWidget, 2, true);
    }

    // lets the subclass reach the private constructor
    BorderPanel(Composite basisWidget, int borderThickness, boolean standard, HighlightBorderPanel marker) {
        // The marker argument is ignored; it only gives the subclass a non-private route into the
        // private constructor.
        this(basisWidget, borderThickness, standard);
    }

}
