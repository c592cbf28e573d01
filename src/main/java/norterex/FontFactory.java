/*
 * Creates a font for a given display; implementations must not return null.
 */
package norterex;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public interface FontFactory {
    @NotNull
    Font createFont(@NotNull Display display);
}
