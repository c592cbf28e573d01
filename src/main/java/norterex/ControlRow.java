/*
 * Lays out a ButtonBar's controls in one grid row, one column per control, with gap columns
 * between them. Subclasses call addGap or addFixedGap to request a stretchable gap and addControls
 * for each group of controls. They then call finishLayout, which closes a gap left open and sets
 * the tab order to the order in which the controls were added.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

abstract class ControlRow
{
	public abstract void layout(GridLayoutHelper h);

	final ButtonBar buttonBar;
	private final List controls;
	private final ItemGroup spacingHint;
	private final int minButtonWidth;

	private final Margins metrics;

	private boolean pendingGap;
	private boolean firstGap;

	private int gapSize;

	private boolean hasControls;

	protected ControlRow(ButtonBar buttonBar)
	{
		this.buttonBar = buttonBar;
		this.controls = new ArrayList();

		if (Platform2.isMac())
		{
			this.minButtonWidth = 80;
			this.spacingHint = null;
		}
		else
		{
			this.minButtonWidth = 80;
			this.spacingHint = null;
		}

		this.metrics = Margins.getDefault();
	}

	protected final void addGap()
	{
		this.pendingGap = true;
		this.firstGap = true;
		// A gap requested before any control has size 0, so a leading gap only stretches.
		this.gapSize = this.hasControls ? this.metrics.getHorizontalGap() : 0;
	}

	protected final void addFixedGap()
	{
		this.pendingGap = true;
		this.firstGap = true;
		// 24 before DPI scaling, or 0 before any control.
		this.gapSize = this.hasControls ? 3 * 8 : 0;
	}

	protected final void addControls(List r, GridLayoutHelper h)
	{
		if (r == null)
		{
			return;
		}

		final int scale = DpiUtil.getDpiFactor(this.buttonBar.composite);

		for (final Iterator it = r.iterator(); it.hasNext();)
		{
			final Control w = (Control) it.next();
			this.controls.add(w);

			// After the first control, each further control is preceded by a gap column. The first
			// gap after addGap grows and starts at gapSize times the DPI factor; later gaps use
			// the plain horizontal gap.
			if (this.pendingGap)
			{
				if (this.firstGap)
				{
					h.addColumnGrow(this.gapSize * scale);
					this.firstGap = false;
				}
				else
				{
					h.addColumnScaled(this.metrics.getHorizontalGap());
				}
			}

			final boolean isExpand = w instanceof Button && (w.getStyle() & SWT.PUSH) != 0;

			// Push buttons get a fixed column of minButtonWidth times the DPI factor, for example
			// 160 at factor 2, and are set to expand; other controls get a fixed column of width
			// 0.
			h.placeWithFlags(w, 0, h.addColumnFixed(isExpand ? this.minButtonWidth * scale : 0, this.spacingHint), isExpand, true, isExpand, true);

			this.hasControls = true;
			this.pendingGap = true;
		}
	}

	public void finishLayout(GridLayoutHelper h)
	{
		// A gap requested after the last control still adds a growing column, so the row still
		// stretches.
		if (this.pendingGap && this.firstGap)
		{
			h.addColumnGrow(0);
		}

		this.buttonBar.composite.setTabList((Control[]) this.controls.toArray(new Control[this.controls.size()]));
	}
}
