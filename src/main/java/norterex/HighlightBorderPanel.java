/*
 * Border panel that draws a second rectangle one pixel inside the normal outer one, in the child's
 * background color; it is built with thickness 2 to leave room for that inner line.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class HighlightBorderPanel extends BorderPanel {
    HighlightBorderPanel(Composite basisWidget, int border, boolean standard) {
        super(basisWidget, border, standard, null);
    }

    @Override
    protected void paintBorder(GC g, Point size, Control child) {
        super.paintBorder(g, size, child);
        g.setForeground(child.getBackground());
        g.drawRectangle(1, 1, size.x - 3, size.y - 3);
    }
}
