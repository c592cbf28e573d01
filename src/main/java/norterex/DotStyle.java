/*
 * Base type for commit dot painters. Each subclass draws into a box of boxHeight at x,y using
 * dotColor and haloColor, and the constants expose one shared instance per shape.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public abstract class DotStyle {

    public abstract void draw (GC gc, int boxHeight, int x, int y, Color dotColor, Color haloColor);

    static boolean isDotHaloEnabled() {
        return dotHalo;
    }

    /**
     * Read once at class initialisation into a final field, so later changes to the property do
     * not affect it.
     */
    private static final boolean dotHalo = new @QPropDescB(key = "log.graph.drawDotHalo", def = false, desc = "If set to `true` the log graph draws commit dots with a tiny halo using the background color.") DotHaloProperty().getValue();

    public static final DotStyle CIRCLE = new HaloDotStyle();
    public static final DotStyle LINE = new TrailDotStyle();
    public static final DotStyle SQUARE = new SquareDotStyle();
    public static final DotStyle DIAMOND = new DiamondDotStyle();
    public static final DotStyle BARS = new BarsDotStyle();
    public static final DotStyle PIE = new PieDotStyle();
    public static final DotStyle ROTATED_PIE = new RotatedPieDotStyle();
}
