package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;

/**
 * A Composite which displays its children with tracker sashes between them.
 * 
 * All children are of the same orientation (horizontal or vertical).
 */
public final class SashComposite extends Composite
{

	/**
	 * Sash thickness scales with the factor from UiUtils.getDpi; a factor of 2 gives 6 pixels.
	 */
	public static int getSashWidth(Composite sashOrParent) {
		return 3 * DpiUtil.getDpiFactor(sashOrParent);
	}

	/**
	 * Controls and sashes are kept in sync by setControls: for n controls there are n - 1 sashes.
	 */
	private final List controls = new ArrayList();
	private final List sashes = new ArrayList();
	private final SashLayout layout = new SashLayout();
	private final Listener dragListener;

	private int style;

	private Color background;


	public SashComposite(Composite parent, int style)
	{
		super(parent, styleFlags(style));

		setLayout(layout);

		// the sashes run across the orientation of the composite
		this.style = (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
		if ((style & SWT.BORDER) != 0)
			this.style |= SWT.BORDER;
		if ((style & SWT.SMOOTH) != 0)
			this.style |= SWT.SMOOTH;

		dragListener = (Event e )-> {
            if (Platform2.isMac10_10OrLater())
                LoggerFactory.getLogger("q.sash").info("dragged sash");
            // True marks a user drag, which lets the layout suspend redraw while moving several
            // children.
            layout.dragSash(e, this, true);
        };
	}


	/** Debugging. */
	public String toString()
	{
		return (getOrientation() == SWT.HORIZONTAL ? "horizontal" : "vertical") + " sash";
	}

	public int getOrientation()
	{
		// Inverts the sash style back to the orientation of the composite itself.
		return (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
	}

	/**
	 * Returns the relative weight of the given child.
	 */
	public int indexOfControl(@NotNull Control child)
	{
		// The child must be a non-sash child; only an Integer layout data counts as a weight,
		// anything else reads as 0.
		Assertions.check(getVisibleControls(false).contains(child));
		return SashLayout.getWeight(child);
	}

	/**
	 * Changes the relative weight of the given child.
	 */
	public void setWeight(@NotNull Control child, int weight)
	{
		// Weights are stored as Integer layout data and read back by SashLayout.getWeight.
		Assertions.check(weight >= 0);
		Assertions.check(getVisibleControls(false).contains(child));
		setWeightData(child, weight);
	}


	/**
	 * Lays out the children again, keeping the current sash positions.
	 */
	public void layoutChildren()
	{
		// With zero or one control there is no sash to re-apply, so the current sizes become the
		// weights.
		if (sashes.isEmpty()) {
			// no sashes; only store the current sizes
			layout.saveSizes(this);
			return;
		}

		// has sashes; re-apply the first sash at its current position
		Sash sash0 = (Sash) sashes.get(0);
		Rectangle r0 = sash0.getBounds();
		Event e = new Event();
		e.widget = sash0;
		e.x = r0.x;
		e.y = r0.y;
		// False suppresses the redraw lock because this is not a user drag.
		layout.dragSash(e, this, false);
	}

    /**
	 * Returns all non-sash control children; if actualVisibility is set,
	 * only the visible ones.
	 */
	List getVisibleControls(boolean actualVisibility)
	{
		List children = new ArrayList();
		Control[] all = getChildren();

		for (int i = 0; i < all.length; i++) {
			Control control = all[i];
			if (control instanceof Sash)
				continue;		// sash

			if (actualVisibility && !control.getVisible())
				continue;

			children.add(control);
		}

		return children;
	}

	/**
	 * Sets the control list and creates or disposes sashes so that there is
	 * one sash between each two controls. Returns the sashes.
	 */
	List setControls(@NotNull List controlList)
	{
		// Disposed sashes are dropped first so the count below matches only live sashes.
		controls.clear();
		controls.addAll(controlList);

		// create/dispose correct number of handles
		int sashCount = Math.max(0, controlList.size() - 1);

		Sash[] sashArray = (Sash[]) sashes.toArray(new Sash[sashes.size()]);
		for (int i = 0; i < sashArray.length; i++)
		{
			Sash sash = sashArray[i];
			if (sash.isDisposed())
			{
				sashes.remove(sash);
			}
		}


		// Surplus sashes are taken from the end and disposed; missing ones are appended.
		while (sashes.size() > sashCount)
		{
			Sash sash = (Sash) sashes.remove(sashes.size() - 1);
			sash.dispose();
		}

		for (int i = sashes.size(); i < sashCount; i++)
		{
			Sash sash = createSash();
			sashes.add(sash);
		}

		return getSashList();
	}

	List getControlList()
	{
		return Collections.unmodifiableList(controls);
	}

	List getSashList()
	{
		return Collections.unmodifiableList(sashes);
	}

	private Sash createSash()
	{
		Sash sash = new Sash(this, style);
		sash.setToolTipText(getToolTipText());
		// Every sash shares one drag listener, which finds its position by identity in the sash
		// list.
		sash.addListener(SWT.Selection, dragListener);
		sash.setBackground(background);

		return sash;
	}

	private void setWeightData(Control child, int weight)
	{
		child.setLayoutData(new Integer(weight));
	}


    /**
	 * Keeps only the border and text direction flags and ensures that the
	 * composite always has the SWT.NO_BACKGROUND flag.
	 */
	private static int styleFlags(int flag)
	{
		final int mask = SWT.BORDER | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
		// SWT.NO_BACKGROUND is always added; orientation, SWT.SMOOTH and other bits are kept only
		// in the sash style, not on the composite.
		return flag & mask | SWT.NO_BACKGROUND;
	}
}
