/*
 * Maps an SWT Point to a single int measurement.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

interface PointMeasurer {
    int measure(@NotNull Point point);
}
