package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Runs when the panel is disposed: refreshes colors, removes the panel from the host and then
 * updates the layout, in that order.
 */
class PanelDisposeListener implements Listener {
  final AbstractPanel owner;
  final PaneHost host;

  PanelDisposeListener(AbstractPanel owner, PaneHost host) {
    this.owner = owner;
    this.host = host;
  }

  @Override
  public void handleEvent(Event event) {
    // Colors are refreshed before the layout, so the layout sees current values.
    owner.colors.refresh();
    host.removeGroup(owner);
    owner.updateLayout();
    owner.scrollSync.alignPanels();
  }
}
