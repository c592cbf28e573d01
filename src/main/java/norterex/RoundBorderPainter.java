/*
 * Paint listener that outlines the target composite with two rounded rectangles of radius 10: the
 * outer one in the owner's border color, the inner one in its background color, one pixel smaller.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class RoundBorderPainter implements Listener {

    final Composite target;
    final RichContentPanel owner;

    RoundBorderPainter(RichContentPanel owner, Composite target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void handleEvent(Event event) {
        final int radius = 10;

        final Point size = target.getSize();
        event.gc.setAntialias(SWT.ON);
        event.gc.setForeground(owner.borderColor);
        // Width and height are reduced so the outline ends on the last pixel. For a 100x40
        // composite, the border spans 99x39 and the inner outline 98x38.
        event.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, radius, radius);

        event.gc.setForeground(owner.backgroundColor);
        event.gc.drawRoundRectangle(0, 0, size.x - 2, size.y - 2, radius, radius);
    }

}
