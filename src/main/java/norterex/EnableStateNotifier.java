/*
 * Sets a control's enabled state and tells every registered StateChangeListener, in the order they
 * were added, but only when the state really changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class EnableStateNotifier {

    private final List listeners = new ArrayList();

    public void addListener(@NotNull final StateChangeListener listener) {
            this.listeners.add(listener);
        }

    public void setEnabled(@NotNull final Control widget, final boolean enabled) {
            // Returning early keeps listeners from firing when a call repeats the current state.
            if (enabled == widget.getEnabled()) {
                return;
            }
            widget.setEnabled(enabled);
            for (Iterator i = this.listeners.iterator(); i.hasNext();) {
                ((StateChangeListener)i.next()).onStateChanged();
            }
        }

    public EnableStateNotifier() {

        }
}
