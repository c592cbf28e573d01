/*
 * Places a collapsible pane's body at the top and, when expanded, a note row below it with the
 * text on the left and the toggle icon on the right. Text width is the full width minus the icon
 * and three 6-pixel margins. The note row adds 8 + 4 pixels around the text height.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class PaneLayout extends Layout {
	final CollapsiblePane pane;

	PaneLayout(final CollapsiblePane pane) {
		this.pane = pane;
	}

	@Override
	protected Point computeSize(final Composite composite,
								final int wHint,
								final int hHint,
								final boolean flushCache) {
		final Point bodySize = Layouts.getSizeDefault(pane.body);

		if (!pane.controller.isExpanded())
			return bodySize;

		final Point iconSize = Layouts.getSizeDefault(pane.toggleLabel);

		final int textWidth = widthFor(bodySize.x, iconSize);
		final Point textSize = pane.contentText.computeSize(textWidth, SWT.DEFAULT);

		// Note text height is capped at 150 pixels. For example, a body of 200x100 with text
		// needing 300 pixels gives 200x(100+150+12) = 200x262.
		return new Point(bodySize.x, bodySize.y + Math.min(150, textSize.y) + 8 + 4);
	}

	@Override
	protected void layout(final Composite composite, final boolean flushCache) {
		final boolean expandedState = pane.controller.isExpanded();
		pane.toggleLabel.setVisible(expandedState);
		pane.contentText.setVisible(expandedState);
		final Point wholeSize = composite.getSize();

		if (!expandedState) {
			pane.body.setBounds(0, 0, wholeSize.x, wholeSize.y);
			return;
		}

		final Point iconSize = Layouts.getSizeDefault(pane.toggleLabel);
		final Point bodySize = Layouts.getSizeDefault(pane.body);

		final int textWidth = widthFor(wholeSize.x, iconSize);
		final Point textSize = pane.contentText.computeSize(textWidth, SWT.DEFAULT);
		// The body takes the height the text leaves, but never less than its preferred height, so
		// the text absorbs any shortfall. For example, with whole height 262, text 300 and body
		// 100: max(262-300-12, 100) = 100, leaving textHeight 262-100-12 = 150.
		final int actualBodyHeight = Math.max(wholeSize.y - textSize.y - 8 - 4, bodySize.y);
		final int textHeight = wholeSize.y - actualBodyHeight - 8 - 4;
		pane.body.setBounds(0, 0, wholeSize.x, actualBodyHeight);

		final int iconTop = actualBodyHeight + 6;
		pane.toggleLabel.setBounds(textWidth + 8 + 4, iconTop, iconSize.x, iconSize.y);
		pane.contentText.setBounds(6, iconTop, textWidth, textHeight);
		// The frame starts 3 pixels above the note row. Its right and bottom edges fall on the
		// last pixel column and row: the top at body+3 plus a height of whole-body-4 ends at
		// whole-1.
		pane.highlightBounds = new Rectangle(0, actualBodyHeight + 6 - 3, wholeSize.x - 1, wholeSize.y - actualBodyHeight - 6 + 2);
	}

	private int widthFor(final int wholeWidth, final Point iconSize) {
		final int leftMargin = 6;
		final int innerMarginBetweenTextAndIcon = 6;
		final int rightMargin = 6;
		return wholeWidth - iconSize.x - innerMarginBetweenTextAndIcon - leftMargin - rightMargin;
	}
}
