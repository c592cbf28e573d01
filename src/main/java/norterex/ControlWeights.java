package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Helps a composite layout manager which has multiple children of the same orientation
 * to divide the available space between the children proportional to their relative weights.
 *
 */
class ControlWeights extends WeightedSizeDistributor
{
	/**
	 * Items are the controls; their preferred sizes are minimums and their weights are Integer
	 * layout data.
	 */
	final List controls;
	final Axis sizer;
	final SashLayout layout;

	ControlWeights(SashLayout sashLayout, int gap, List list, Axis sizer)
	{
		super(gap);
		this.layout = sashLayout;
		this.controls = list;
		this.sizer = sizer;
	}

	@Override
	@NotNull
	protected List getItems()
	{
		return controls;
	}

	/**
	 * Preferred size along the axis, used as the control's minimum.
	 */
	protected int measureControl(@NotNull Control control)
	{
		Point s = Layouts.getSize(control, false);
		return sizer.getCoord(s);
	}

	protected int getControlWeight(@NotNull Control c)
	{
		return SashLayout.getWeight(c);
	}

	protected void setControlWeight(@NotNull Control c, int weight)
	{
		Assertions.check(weight >= 0);
		Integer d = new Integer(weight);
		c.setLayoutData(d);
	}

	/**
	 * Stores the given length as the new weight rather than resizing the control; a later layout
	 * turns weights back into sizes.
	 */
	@Override
	protected void setSize(@NotNull Object item, int size)
	{
		// the size becomes the new weight
		Control c = (Control) item;
		setControlWeight(c, size);
	}

	@Override
	protected int getWeight(@NotNull Object item)
	{
		return getControlWeight((Control) item);
	}

	@Override
	protected int getSize(@NotNull Object item)
	{
		return measureControl((Control) item);
	}
}
