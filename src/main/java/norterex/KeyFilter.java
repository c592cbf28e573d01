/*
 * Traverse filter used while the key binding field has focus. For one set of detail values it
 * cancels the traversal outright, and for 8 and 16 only when a modifier other than Shift is held;
 * any other traversal goes ahead, but first clears an incomplete captured key.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class KeyFilter implements Listener {
    final KeyBindingField owner;

    KeyFilter(final KeyBindingField owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(final Event arg0) {
        switch (arg0.detail) {
            case 0:
            case 2:
            case 4:
            case 128:
            case 256:
            case 512: {
                arg0.type = SWT.NONE;
                arg0.doit = false;
                break;
            }
            // Without a non-Shift modifier these cases fall through into default.
            case 8:
            case 16: {
                if ((arg0.stateMask & (SWT.MODIFIER_MASK ^ SWT.SHIFT)) != 0x0) {
                    arg0.type = SWT.NONE;
                    arg0.doit = false;
                    break;
                }
            }
            default: {
                if (this.owner.currentKey != null && !this.owner.currentKey.isComplete()) {
                    this.owner.setKey(null);
                    break;
                }
            }
        }
    }
}
