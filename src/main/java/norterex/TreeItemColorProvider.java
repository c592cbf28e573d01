/*
 * Supplies an optional color for each tree item; dummy returns a provider that yields null for
 * every item.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface TreeItemColorProvider {
    static TreeItemColorProvider dummy() {
        return (i) -> null;
    }

    @Nullable
    Color getColor(TreeItem2 item);
}
