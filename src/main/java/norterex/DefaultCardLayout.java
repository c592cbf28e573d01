/*
 * Places every child of the owning CardPanel on the same client area and shows only the current
 * one, sizing the panel to its largest child. Until setCurrent is first called, the first child
 * met during layout becomes current.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * CardLayout variant that doesn't do any fancy animation.
 * 
 */
final class DefaultCardLayout extends CardLayout
{
	private final CardPanel owner;
	@Nullable private Control current;
	private boolean autoSelect = true;

	// The owner panel.
	public DefaultCardLayout(final CardPanel owner)
	{
		this.owner = owner;
	}

	public Point computeSize(
		final Composite composite,
		final int wHint,
		final int hHint,
		final boolean flushCache)
	{
		// Preferred size is the per-axis maximum over all children, ignoring the hints. For
		// example, children of 100x20 and 60x40 give 100x40, and no children give 0x0.
		int x = 0;
		int y = 0;
		final Control[] children = composite.getChildren();

		for (final Control element : children) {
			final Point size = Layouts.getSize(element, flushCache);
			x = Math.max(x, size.x);
			y = Math.max(y, size.y);
		}

		return new Point(x, y);
	}

	public void layout(final Composite composite, final boolean flushCache)
	{
		final Rectangle clientArea = composite.getClientArea();

		for (final Control control : composite.getChildren()) {
			// Auto-selection picks the first child only while nothing is current and setCurrent
			// has never been called.
			if (current == null && autoSelect)
				current = control;

			owner.layoutCard(control, clientArea, Layouts.getSize(control, flushCache));

			if (control != current)
				control.setVisible(false);
		}

		if (current != null)
			current.setVisible(true);
	}

	@Nullable
	public Control getCurrent()
	{
		return current;
	}

	public void setCurrent(final @Nullable Control control)
	{
		this.current = control;
		// Explicit selection switches auto-select off for good, so setting null keeps the panel
		// blank.
		autoSelect = false;
	}
}
