/*
 * Implements Axis by returning a Point's y coordinate and rejecting null with
 * IllegalArgumentException; toString yields "y", and Layouts.yAxis is the shared instance.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class YAxis implements Axis {
    @Override
    public int getCoord(@NotNull Point point) {
        if (point == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return point.y;
        }
    }

    @Override
    public String toString() {
        return "y";
    }
}
