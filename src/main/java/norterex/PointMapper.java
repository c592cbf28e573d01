/*
 * Declares a mapping from a source object and a Point to a nullable result.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PointMapper {
    @Nullable
    Object map(@NotNull Object source, @NotNull Point point);
}
