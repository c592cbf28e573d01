/*
 * SWT listener that cancels its tab's view presenter on each event it receives.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ReloadListener implements Listener {
    final BranchTab tab;

    ReloadListener(BranchTab tab) {
        this.tab = tab;
    }

    @Override
    public void handleEvent(Event event) {
        this.tab.view.filter.cancel();
    }
}
