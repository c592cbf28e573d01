/*
 * Holds one child control in a one-column grid with no margins and sizes it from its own text.
 * create() builds the child through the subclass hooks, optionally measures it with every space
 * turned into a line break, then sets the text and caps the width hint. setEnabled passes the
 * state on to the child as well.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class AutoSizeComposite<C extends Control> extends Composite {
  private C control;

  protected abstract C createControl();
  protected abstract void updateControl(String s, C control);

  protected AutoSizeComposite(Composite parent) {
    super(parent, SWT.NONE);

    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    setLayout(layout);
  }

  /**
   * Calls createControl() and updateControl(), which read subclass fields, so each subclass calls
   * this once at the end of its constructor, after assigning its fields.
   */
  protected final void create(String s, int maxDefaultWidth, int[] widths) {
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    control = createControl();
    control.setLayoutData(data);
    // With a widths array, each space becomes a line break, so the measured width is roughly that
    // of the widest word. widths[0] keeps the widest value seen across calls, and the cap grows to
    // fit it: words 40 and 120 pixels wide under a cap of 100 give a cap of 120.
    if (widths != null) {
      updateControl(s.replace(' ', '\n'), control);
      int newW = Layouts.computeSizeDefault(control).x;
      widths[0] = Math.max(newW, widths[0]);
      maxDefaultWidth = Math.max(newW, maxDefaultWidth);
    }
    updateControl(s, control);
    // The hint is the unwrapped text width, limited by the cap, so longer text wraps inside it.
    data.widthHint = Math.min(Layouts.computeSizeDefault(control).x, maxDefaultWidth);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // The child's own enabled state is set as well, next to the composite's.
    control.setEnabled(enabled);
  }
}
