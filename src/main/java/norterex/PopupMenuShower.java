/*
 * Contract for popping up a context menu at an optional location and releasing it afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Realizes popping up a context menu.
 *
 */
public interface PopupMenuShower {

	void showAt(final @NotNull Menu menu, @Nullable Point location);

	void releaseMenu(@NotNull Menu menu);

}
