/*
 * Computes a Color for a control on demand; ColorSpec.resolve delegates to it.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface ColorProvider {
    Color getColor(@NotNull Control control);
}
