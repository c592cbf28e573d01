/*
 * Callbacks through which an editor queries per-line markers, paints into the styled text, clears
 * and updates, adds menu items, compares two indices and asks whether the callback is active.
 */
package norterex;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EditorCallbacks {
    @Nullable Integer getLineMarker(int lineIndex);
    void paint(@NotNull QStyledText styledText, @NotNull ThemeColors2 colors);

    void clear();

    void update();

    void addMenuItems(@NotNull Menu menu, @NotNull Point point, @NotNull MenuBuilder menuBuilder);

    int compare(int index1, int index2);

    boolean isActive();
}
