/*
 * SWT layout for an AbstractSplitPane in which two side controls split the width around a central
 * detail view, with a footer across the bottom only in full-screen mode. layout also records the
 * footer's top and bottom edges in the owner's divider fields, or -1 for both when there is no
 * footer.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class TwoPaneLayout extends Layout {
	final int gap;
	final int bottomGap;
	final AbstractSplitPane owner;

	TwoPaneLayout(AbstractSplitPane owner, int gap, int bottomGap) {
		this.owner = owner;
		this.gap = gap;
		this.bottomGap = bottomGap;
	}

	@Override
	protected Point computeSize(Composite composite, int hint, int hint2, boolean flushCache) {
		Point topSize = Layouts.getSize(owner.topControl, flushCache);
		Point detailViewSize = Layouts.getSize(owner.detailView, flushCache);
		Point bottomSize = Layouts.getSize(owner.bottomControl, flushCache);
		Point footerSize = Layouts.getSize(owner.footerControl, flushCache);

		// widthHint and heightHint act as the top and bottom insets of the detail view in layout,
		// so both add to its height here.
		int padding = owner.widthHint + owner.heightHint;

		return new Point(
				topSize.x + gap + bottomSize.x,
				BitUtils.maxOf(detailViewSize.y + padding, topSize.y, bottomSize.y) + footerSize.y + bottomGap);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Point size = composite.getSize();

		Point footerSize = Layouts.getSize(owner.footerControl, flushCache);
		int footerHeight = footerSize.y;

		int upperHeight = size.y;
		if (owner.fullScreen) {
			upperHeight = Math.max(0, upperHeight - footerHeight - bottomGap);
		}
		int detailViewHeight = Math.max(0, upperHeight - owner.widthHint - owner.heightHint);

		// The odd pixel goes to the right: a width of 400 with a gap of 5 gives 197 on the left
		// and 198 on the right.
		int leftWidth = Math.max(0, (size.x - gap) / 2);
		int rightWidth = Math.max(0, size.x - gap - leftWidth);

		owner.topControl.setBounds(0, 0, leftWidth, upperHeight);
		owner.detailView.setBounds(leftWidth, owner.widthHint, gap, detailViewHeight);
		owner.bottomControl.setBounds(leftWidth + gap, 0, rightWidth, upperHeight);

		if (owner.fullScreen) {
			owner.dividerTop = upperHeight;
			// With height 500, footer 30 and bottomGap 4, the upper height is 466, the footer
			// starts at y 467, and dividerBottom is 497.
			owner.footerControl.setBounds(0, upperHeight + 1, size.x, footerHeight);
			owner.dividerBottom = owner.dividerTop + footerHeight + 1;
			owner.footerControl.setVisible(true);
		} else {
			owner.dividerTop = -1;
			owner.dividerBottom = -1;
			owner.footerControl.setVisible(false);
		}
	}
}
