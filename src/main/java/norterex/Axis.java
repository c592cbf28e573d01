/*
 * Declares a single operation that extracts one integer coordinate from a Point.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public interface Axis {
    int getCoord(@NotNull Point point);
}
