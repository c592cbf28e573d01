package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout for expanded mode: top control, sash, bottom control, with the footer hidden.
 */
class SplitLayout extends Layout {
  final AbstractSplitPane owner;

  SplitLayout(AbstractSplitPane owner) {
    this.owner = owner;
  }

  /**
   * Size of the top control, the sash and the bottom control stacked
   */
  protected Point computeSize(Composite parent, int wHint, int hHint, boolean probe) {
    Point top = Layouts.getSize(owner.topControl, probe);
    Point sep = Layouts.getSize(owner.sash, probe);
    Point bottom = Layouts.getSize(owner.bottomControl, probe);

    // Sum of the entire thing
    return new Point(BitUtils.maxOf(top.x, sep.x, bottom.x),
        top.y + Math.max(sep.y, SashComposite.getSashWidth(parent)) + bottom.y);
  }

  /**
   * Splits the height between the top and bottom controls by their weights
   */
  protected void layout(Composite parent, boolean changed) {
    Point avail = parent.getSize();
    int sepY = SashComposite.getSashWidth(parent);
    int top = Math.max(0, avail.y - sepY);  // Total usable height

    // Calculate heights
    int uH = top * owner.topWeight / (owner.topWeight + owner.bottomWeight);
    int lH = Math.max(0, top - uH);

    // Create three sections
    owner.topControl.setBounds(0, 0, avail.x, uH);
    owner.sash.setBounds(0, uH, avail.x, sepY);
    owner.bottomControl.setBounds(0, uH + sepY, avail.x, lH);
    // The footer is shown only in collapsed mode.
    owner.footerControl.setVisible(false);
  }
}
