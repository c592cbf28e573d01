/*
 * Turns every mouse-up on a control, from any button, into a selection callback. widgetSelected is
 * called with a null event, so listeners must not read the event.
 */
package norterex;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;

class SelectionMouseAdapter extends MouseAdapter {
  SelectionMouseAdapter(StatusBarService builder, SelectionListener listener) { super(); this.builder = builder; this.listener = listener; }
  final SelectionListener listener; final StatusBarService builder;

  public void mouseUp(MouseEvent event) {
    this.listener.widgetSelected(null);
  }
}
