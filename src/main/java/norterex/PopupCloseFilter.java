/*
 * Display-wide Activate filter that closes the owner's popup once any widget other than the popup
 * shell is activated. It removes itself first, so it acts only once.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class PopupCloseFilter implements Listener {
    final Display display;
    final PopupMessage owner;

    PopupCloseFilter(PopupMessage owner, Display display) {
        this.owner = owner;
        this.display = display;
    }

    @Override
    public void handleEvent(Event event) {
        // Activation of the popup shell itself is ignored and leaves the filter installed.
        if (owner.popupShell != null && event.widget == owner.popupShell) {
            return;
        }

        display.removeFilter(SWT.Activate, this);
        if (owner.popupShell != null) {
            owner.popupShell.dispose();
        }
    }
}
