/*
 * Takes the height (y) of a size so the grid's shared track code can size rows.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class HeightMeasure implements PointMeasurer {
    @Override
    public String toString() {
        return "height";
    }

    @Override
    public int measure(@NotNull Point size) {
        return size.y;
    }
}
