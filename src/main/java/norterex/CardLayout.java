/*
 * Abstract SWT layout for card containers: on top of the usual size and layout contract, it tracks
 * one current child, which may be null.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.Nullable;

abstract class CardLayout extends Layout {
	@Nullable
	public abstract Control getCurrent();

	public abstract void setCurrent(@Nullable Control control);

	public abstract Point computeSize(Composite composite, int wHint, int hHint, boolean flushCahce);

	public abstract void layout(Composite composite, boolean flushCache);
}
