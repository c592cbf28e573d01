/*
 * Something paintable at a given position, with a known size, during an SWT paint event.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public interface Drawable {

	void draw(int x, int y, int totalHeight, @NotNull Event event);

	int getWidth();

	int getHeight();
}
