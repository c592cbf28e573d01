/*
 * Takes the width (x) of a size so the grid's shared track code can size columns.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class WidthMeasure implements PointMeasurer {
    @Override
    public String toString() {
        return "width";
    }

    @Override
    public int measure(@NotNull Point size) {
        return size.x;
    }
}
