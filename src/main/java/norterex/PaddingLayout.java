/*
 * A layout that places a single child inside a fixed margin on every side. With zero children or
 * more than one, it reports only the margins and places nothing.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

final class PaddingLayout extends Layout
{

	private final int margin;

	public PaddingLayout( int margin )
	{
		super();
		this.margin = margin;
	}

	@Override
	protected Point computeSize( Composite composite, int wHint, int hHint, boolean changed )
	{
		// For example, a margin of 5 and a child of 100x20 give a size of 110x30.
		int width = 2 * margin;
		int height = 2 * margin;
		Control[] children = composite.getChildren();
		if( children.length == 1 )
		{
			Point size = Layouts.getSizeDefault( children[ 0 ] );
			width += size.x;
			height += size.y;
		}
		return new Point( width, height );
	}

	@Override
	protected void layout( Composite composite, boolean changed )
	{
		Control[] children = composite.getChildren();
		if( children.length == 1 )
		{
			Control control = children[ 0 ];
			Point size = Layouts.getSize( control, changed );
			Point parentSize = composite.getSize();
			// The child fills the parent minus the margins but never shrinks below its own size; a
			// 200x50 parent with a margin of 5 and a 100x20 child gives bounds (5, 5, 190, 40).
			control.setBounds( margin, margin, Math.max( size.x, parentSize.x - 2 * margin ), Math.max( size.y, parentSize.y - 2 * margin ) );
		}
	}
}
