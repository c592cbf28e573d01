/*
 * Lays out a SashComposite's visible children in a row or column with sashes between them, sizing
 * them along the main axis by weights kept as Integer layout data. computeSize adds the preferred
 * sizes plus the sash gaps. layout shares out the client area and also syncs the composite's
 * control and sash lists. saveSizes turns the current sizes into weights, and dragSash shifts
 * pixels between the neighbours of one sash. saveSizes and dragSash read the lists that layout
 * last stored, so layout must run first.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;

/**
 * A layout composing two or more child controls separated by sash controls.
 *
 */
final class SashLayout extends Layout {

    private static final Logger2 log = LoggerFactory.getLogger("q.ui.sash.layout");

	/**
	 * If true, the layout is logged after the children have been laid out.
	 */
	private boolean debugLogging;


    /**
     * Any layout data that is not an Integer, including null, counts as weight 0. If every weight
     * is 0, the distributor shares the space equally.
     */
    static int getWeight(Control control)
	{
		Object d = control.getLayoutData();
		if (d instanceof Integer)
			return ((Integer) d).intValue();
		return 0;
	}

	public SashLayout()
	{
	}

	/**
	 * Computes the minimum size for the composite layouted according to this.
	 */
	protected Point computeSize(Composite composite,
			int wHint, int hHint, boolean flushCache)
	{
		SashComposite sashes = (SashComposite) composite;
		int sashWidth = SashComposite.getSashWidth(sashes);


		// Hidden children take no space and get no sash.
		List controls = sashes.getVisibleControls(true);	// non-sash children
		int w, h;

		boolean horizontal = sashes.getOrientation() == SWT.HORIZONTAL;
		// Along the main axis the result is the sum of preferred sizes plus one sash per gap; for
		// example 100 and 50 with a 3 px sash give 153. Across the axis it is the largest child.
		if (horizontal)
		{
			// measure width
			w = createSizes(Layouts.xAxis, controls, sashWidth).computeTotalSize();

			// measure height
			h = maxSize(Layouts.yAxis, controls, flushCache);
		}
		else
		{
			// measure height
			h = createSizes(Layouts.yAxis, controls, sashWidth).computeTotalSize();

			// measure width
			w = maxSize(Layouts.xAxis, controls, flushCache);
		}

		// add borders
		int borders = sashes.getBorderWidth() * 2;
		// The border is counted on both sides.
		w += borders;
		h += borders;

		// apply wHint and hHint
		if (wHint != SWT.DEFAULT)
			w = Math.max(wHint, w);
		// The hints can only enlarge the result, never shrink it below the children's needs.
		if (hHint != SWT.DEFAULT)
			h = Math.max(hHint, h);

		return new Point(w, h);
	}


	protected boolean flushCache (Control control )
	{
		// no caching
		return true;
	}

	/**
	 * Just lays out the given composite.
	 */
	protected void layout(Composite composite, boolean flushCache)
	{
		SashComposite sashes = (SashComposite) composite;
		int sashWidth = SashComposite.getSashWidth(sashes);


		// The setControls call below is what matches the composite's control list to the visible
		// children and creates or disposes sashes to leave n-1 of them.
		Rectangle clientArea = sashes.getClientArea();

		// get non-sash children
		List controls = sashes.getVisibleControls(true);

		// update sash handles
		List sashList = sashes.setControls(controls);

		boolean horizontal = sashes.getOrientation() == SWT.HORIZONTAL;
		// The cross size is at least the tallest child, so children may extend past the client
		// area rather than be cut below their preferred size.
		if (horizontal)
		{
			// layout horizontally
			int sashHeight = Math.max(clientArea.height, maxSize(Layouts.yAxis, controls, false));
			WeightedSizeDistributor widths = createSizes(Layouts.xAxis, controls, sashWidth);

			// Each control gets at least its preferred width, and spare width is shared by weight.
			// If the area is too narrow, the sum exceeds it and the last controls run past the
			// edge.
			int[] w = widths.distribute(clientArea.width);
			int x = clientArea.x;
			for (int i = 0; i < w.length; i++)
			{
				int width = w[i];
				// Sash i-1 sits just before control i, so x advances by one sash width and then
				// one control width.
				if (i > 0)
				{
					// place the sash before this control
					Sash prevSash = (Sash) sashList.get(i - 1);
					prevSash.setBounds(x, clientArea.y, sashWidth, sashHeight);
					x += sashWidth;
				}

				Control control = (Control) controls.get(i);
				control.setBounds(x, clientArea.y, width, sashHeight);
				x += width;
			}
		}
		else
		{
			// layout vertically
			int sashLength = Math.max(clientArea.width, maxSize(Layouts.xAxis, controls, false));
			WeightedSizeDistributor heights = createSizes(Layouts.yAxis, controls, sashWidth);

			// Mirrors the horizontal case, with y and heights.
			int[] h = heights.distribute(clientArea.height);
			int y = clientArea.y;
			for (int i = 0; i < h.length; i++)
			{
				int height = h[i];
				if (i > 0)
				{
					// place the sash before this control
					Sash prevSash = (Sash) sashList.get(i - 1);
					prevSash.setBounds(clientArea.x, y, sashLength, sashWidth);
					y += sashWidth;
				}

				Control control = (Control) controls.get(i);
				// In the vertical case every control gets the full cross length as its width.
				control.setBounds(clientArea.x, y, sashLength, height);
                y += height;
			}
		}

		if (debugLogging)
            log.info(DpiUtil.dumpControlTree(composite, false, true));
	}

	/**
	 * Stores the current sizes of the child controls as their weights.
	 *
	 * @param sashes  the SashComposite
	 */
	public void saveSizes(SashComposite sashes)
	{
		int sashWidth = SashComposite.getSashWidth(sashes);

		boolean horizontal = sashes.getOrientation() == SWT.HORIZONTAL;
		List controls = sashes.getControlList();

		// The pixel lengths become the new weights. For example, widths 200 and 100 store weights
		// 200 and 100, so a later distribute keeps the 2:1 ratio.
		int n = 0;
		int[] lengths = new int[controls.size()];
		for (Iterator i = controls.iterator(); i.hasNext();)
		{
			Control control = (Control) i.next();
			Point s = control.getSize();
			lengths[n++] = horizontal ? s.x : s.y;
		}

		WeightedSizeDistributor sizes = createSizes(horizontal ? Layouts.xAxis : Layouts.yAxis, controls, sashWidth);
		// applySizes asserts every length is above 0, so a control of zero length fails here.
		sizes.applySizes(lengths, controls);
	}

    /**
	 * Drags the sash widget, relocates the children.
	 *
	 * @param e       the sash selection event
	 * @param sashes  the layouted SashComposite
	 */
	public void dragSash(Event e, SashComposite sashes, boolean externalEvent)
	{
		int sashWidth = SashComposite.getSashWidth(sashes);

		Sash dragSash = (Sash) e.widget;
		List sashList = sashes.getSashList();
		int sashIndex = indexOfSash(dragSash, sashList);

		// The event's widget must be one of the current sashes.
		Assertions.check(sashIndex >= 0);
		// Records whether redraw has been switched off. The finally block switches it back on even
		// if something throws.
		boolean drawLock = false;

		try
		{
			List controls = sashes.getControlList();
			Rectangle clientArea = sashes.getClientArea();

			boolean horizontal = sashes.getOrientation() == SWT.HORIZONTAL;
			if (horizontal)
			{
				// layout horizontally
				int sashHeight = Math.max(clientArea.height, maxSize(Layouts.yAxis, controls, false));
				WeightedSizeDistributor widths = createSizes(Layouts.xAxis, controls, sashWidth);

				int[] widthList = new int[controls.size()];
				int n = 0;
				for (Iterator i = controls.iterator(); i.hasNext();)
				{
					Control control = (Control) i.next();
					// The drag starts from the actual sizes, not from the weights.
					widthList[n++] = control.getSize().x;
				}

				// delta is the requested sash x minus its current x. For example, a sash at 100
				// dragged to 130 with a 200 px right neighbour of minimum 50 gives the left
				// control 30 px more and leaves the right one 170. moveSash also stores the result
				// as weights.
				widthList = widths.moveSash(sashIndex, e.x - dragSash.getBounds().x, widthList);
				int left = clientArea.x;

				for (int i = 0; i < widthList.length; i++)
				{
					int width = widthList[i];
					if (i > 0)
					{
						Sash sash = (Sash) sashList.get(i - 1);
						// The dragged sash is not moved here; instead e.x is overwritten with its
						// computed position, so a drag limited by minimum sizes is reported back
						// through the event.
						if (sash == dragSash)
							e.x = left;
						else
							drawLock = moveControl(left, clientArea.y, sash, drawLock, externalEvent, sashes);
						left += sashWidth;
					}

					Control control = (Control) controls.get(i);
					// Only controls whose bounds actually change are touched.
					drawLock = resizeControl(left, clientArea.y, width, sashHeight, control, drawLock, externalEvent, sashes);
					left += width;
				}
			}
			else
			{
				// layout vertically
				int sashLength = Math.max(clientArea.width, maxSize(Layouts.xAxis, controls, false));
				WeightedSizeDistributor heights = createSizes(Layouts.yAxis, controls, sashWidth);

				int[] heightList = new int[controls.size()];
				int n = 0;
				for (Iterator i = controls.iterator(); i.hasNext();)
				{
					Control control = (Control) i.next();
					heightList[n++] = control.getSize().y;
				}

				heightList = heights.moveSash(sashIndex, e.y - dragSash.getBounds().y, heightList);
				int top = clientArea.y;

				for (int i = 0; i < heightList.length; i++)
				{
					int height = heightList[i];
					if (i > 0) {
						Sash sash = (Sash) sashList.get(i - 1);
						// Same as the horizontal branch, using e.y.
						if (sash == dragSash)
							e.y = top;
						else
							drawLock = moveControl(clientArea.x, top, sash, drawLock, externalEvent, sashes);
						top += sashWidth;
					}

					Control control = (Control) controls.get(i);
					drawLock = resizeControl(clientArea.x, top, sashLength, height, control, drawLock, externalEvent, sashes);
					top += height;
				}
			}
		} finally
		{
			if (drawLock)
				sashes.setRedraw(true);
		}
	}

	/**
	 * Moves the control only if its location differs. It returns the updated lock flag so the
	 * caller can thread it through the loop.
	 */
	private boolean moveControl(int x, int y, Control control, boolean drawLock, boolean externalEvent, SashComposite sashes) {
		Point loc = control.getLocation();
		if (loc.x != x || loc.y != y)
		{
			drawLock = beginRedraw(drawLock, externalEvent, sashes);
			control.setLocation(x, y);
		}
		return drawLock;
	}

	private boolean resizeControl(int x, int y, int width, int height, Control control, boolean drawLock, boolean externalEvent, SashComposite sashes) {
		Rectangle bounds = control.getBounds();
		if (bounds.x != x //
				|| bounds.y != y //
				|| bounds.width != width //
				|| bounds.height != height)
		{
			drawLock = beginRedraw(drawLock, externalEvent, sashes);
			control.setBounds(x, y, width, height);
		}
		return drawLock;
	}

	/**
	 * For a user drag, redraw is turned off on the first real change and true is returned. For
	 * calls from layoutChildren the result is always false, so redraw is never suspended.
	 */
	private boolean beginRedraw(boolean drawLock, boolean externalEvent, SashComposite sashes) {
		boolean result = drawLock;
		if (!externalEvent)
			result = false;
		else if (!drawLock)
		{
			sashes.setRedraw(false);
			result = true;
		}
		return result;
	}

    /**
     * Matches by identity and returns -1 when the sash is not in the list.
     */
    private int indexOfSash(Sash sash, List sashList)
	{
		int n = 0;
		for (Iterator i = sashList.iterator(); i.hasNext();)
		{
			Sash s = (Sash) i.next();
			if (s == sash)
				return n;
			++n;
		}
		return -1;
	}

	/**
	 * Largest preferred size along the axis, or 0 for an empty list.
	 */
	private int maxSize(Axis sizer, List controls, boolean flushCache)
	{
		int totalSize = 0;

		for (Iterator i = controls.iterator(); i.hasNext();)
		{
			Control control = (Control) i.next();
			Point size = Layouts.getSize(control, flushCache);
			int controlSize = sizer.getCoord(size);
			totalSize = Math.max(totalSize, controlSize);
		}

		return totalSize;
	}

	/**
	 * A fresh distributor is built each call, reading weights live from layout data. The sash
	 * width becomes its gap, which must be above 0.
	 */
	private WeightedSizeDistributor createSizes(@NotNull final Axis axis, @NotNull final List controls, final int sashWidth) {

        return new ControlWeights(this, sashWidth, controls, axis);
	}

}
