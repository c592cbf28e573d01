/*
 * Handles an event by tearing down one merge group. It disposes the group's color scheme, removes
 * the controller's group from the pane host, lays the controller out again and then notifies
 * change listeners.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DismissListener implements Listener {
    final ColorScheme2 colorScheme;
    final PaneHost paneHost;
    final MergeController diffSide;

    DismissListener(MergeController paramDiffSide2, ColorScheme2 paramColorScheme2, PaneHost paramPaneHost) {
        this.diffSide = paramDiffSide2;
        this.colorScheme = paramColorScheme2;
        this.paneHost = paramPaneHost;
    }

    @Override
    public void handleEvent(Event paramEvent) {
        this.colorScheme.dispose();
        this.paneHost.removeGroup(this.diffSide);
        // Relayout and notification come after the removal, so both see the pane host without this
        // group.
        this.diffSide.relayout();
        this.diffSide.changeNotifier.notifyListeners(this.diffSide.changeEvent);
    }
}
