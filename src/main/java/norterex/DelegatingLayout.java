/*
 * SWT Layout that forwards sizing, layout and cache flushing to a GridLayoutHelper, keeping the
 * grid logic outside this Layout subclass.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

final class DelegatingLayout extends Layout {

    final GridLayoutHelper owner;

    DelegatingLayout(GridLayoutHelper owner) {
        this.owner = owner;
    }

    /**
     * Width and height hints are not passed on; the size comes only from the helper for this
     * parent.
     */
    protected Point computeSize(Composite parent, int widthHint, int heightHint, boolean flushCache) {
        return owner.computeSizeOf(parent, flushCache);
    }

    protected void layout(Composite parent, boolean flushCache) {
        owner.layoutComposite(parent, flushCache);
    }

    protected boolean flushCache(Control control) {
        return owner.flushCache(control);
    }

}
