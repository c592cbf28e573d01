/*
 * An SWT Layout that ignores hints and the cache flag, passing size computation and child
 * placement to its AbstractGutter through the static accessors.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class GutterLayout extends Layout {
    final AbstractGutter gutter;

    GutterLayout(AbstractGutter gutter) {
        this.gutter = gutter;
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        return AbstractGutter.access$000(this.gutter);
    }

    protected void layout(Composite composite, boolean flushCache) {
        AbstractGutter.access$100(this.gutter);
    }
}
