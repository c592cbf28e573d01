/*
 * Visibility handle for a status-bar link. StatusBarService creates the link hidden, and
 * setVisible is the only way to show it.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

class LinkHandle implements VisibilityHandle {
  LinkHandle(StatusBarService builder, Link link) { this.builder = builder; this.link = link; }
  final StatusBarService builder; final Link link;

  @Override
  public Control getControl() { return this.link; }

  @Override
  public void setVisible(boolean visible) {
    this.link.setVisible(visible);
  }
}
