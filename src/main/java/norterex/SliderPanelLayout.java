/*
 * Lays out a PaneContainer's composite with the content on the left and the slider in a column on
 * the right, inside an optional one-pixel border. The slider's top is pushed down by contentWidth,
 * and its height is cut by contentWidth plus contentHeight.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class SliderPanelLayout extends Layout
{

	final PaneContainer owner;

	SliderPanelLayout(PaneContainer container)
	{
		owner = container;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flush)
	{
		Point contentSize = Layouts.getSize(owner.content, flush);
		Point scrollSize = Layouts.getSize(owner.scrollBar, flush);

		// Adds two pixels in each direction when drawBorder is set, one pixel per side.
		int borderWidth = owner.drawBorder ? 2 : 0;
		// The width adds both children, and the height takes the taller of the two.
		return new Point(contentSize.x + scrollSize.x + borderWidth, Math.max(contentSize.y, scrollSize.y) + borderWidth);
	}

	@Override
	protected void layout(Composite composite, boolean flush)
	{
		Point containerSize = composite.getSize();
		int margin = owner.drawBorder ? 1 : 0;

		Point scrollSize = Layouts.getSize(owner.scrollBar, flush);
		// The content width is floored at 1, so a narrow container never gives the content zero or
		// negative width.
		owner.content.setBounds(margin, margin, Math.max(1, containerSize.x - 2 * margin - scrollSize.x), containerSize.y - 2 * margin);
		// Example: a 300 by 200 container with a border, slider width 15, contentWidth 20 and
		// contentHeight 10 gives content bounds (1, 1, 283, 198) and slider bounds (284, 21, 15,
		// 168).
		owner.scrollBar.setBounds(containerSize.x - margin - scrollSize.x, margin + owner.contentWidth, scrollSize.x, Math.max(1, containerSize.y - 2 * margin - owner.contentWidth - owner.contentHeight));
	}

}
