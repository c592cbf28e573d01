/*
 * Scrolled composite whose preferred size ignores its content, so the panel's preferred size stays
 * small however much text it holds, and scrolling covers the rest.
 */
package norterex;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class SizedScrolledComposite extends ScrolledComposite {
  final RichContentPanel panel;

  SizedScrolledComposite(RichContentPanel richContentPanel, Composite parent, int style) {
    super(parent, style);
    this.panel = richContentPanel;
  }

  // Unspecified hints get fixed defaults instead of the content's size.
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    // -1 is SWT.DEFAULT; e.g. computeSize(-1, -1, ...) yields 200×100, and computeSize(500, -1,
    // ...) yields 500×100.
    if (wHint == -1) wHint = 200;
    if (hHint == -1) hHint = 100;
    return new Point(wHint, hHint);
  }
}
