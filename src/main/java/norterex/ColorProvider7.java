package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies an optional color for a tree item.
 */
public interface ColorProvider7 {
    /**
     * Returns a provider that never gives a color, so items keep their default color.
     */
    static ColorProvider7 dummy() {
        return (i) -> null;
    }

    @Nullable
    Color getColor(TreeItem2 item);
}
