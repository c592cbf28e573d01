package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * A clickable rectangle in a cell and the text it stands for.
 */
final class HitRegion {

    final Rectangle bounds;
    final String text;

    private HitRegion( @NotNull Rectangle bounds, @NotNull String text ) {
        this.bounds = bounds;
        this.text = text;
    }

    // package-visible entry to the private constructor; the last argument is ignored
    HitRegion( Rectangle bounds, String text, ColorsIfSelectedProp marker ) {
        this(bounds, text);
    }
}
