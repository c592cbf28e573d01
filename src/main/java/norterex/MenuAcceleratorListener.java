/*
 * Clears the accelerator of every item in a menu bar, submenus included, while the key binding
 * field has focus, and puts them back when focus leaves. The map holds each cleared item with its
 * old accelerator between the two events. On dispose it releases the font that KeyBindingField
 * created for its control.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuAcceleratorListener implements Listener {
    private final Map savedAccelerators;
    final Menu menu;
    final Font font;
    final KeyBindingField owner;

    MenuAcceleratorListener(final KeyBindingField owner, final Menu menu, final Font font) {
        this.owner = owner;
        this.menu = menu;
        this.font = font;
        this.savedAccelerators = new HashMap();
    }

    @Override
    public void handleEvent(final Event arg0) {
        if (arg0.type == SWT.FocusIn) {
            // Clearing first drops any entries left from an earlier focus.
            this.savedAccelerators.clear();
            this.disableAccelerators(this.menu.getItems());
        }
        else if (arg0.type == SWT.FocusOut) {
            this.restoreAccelerators();
            this.savedAccelerators.clear();
        }
        else if (arg0.type == SWT.Dispose) {
            this.font.dispose();
        }
    }

    private void disableAccelerators(final MenuItem[] items) {
        for (int i = 0; i < items.length; ++i) {
            final MenuItem item = items[i];
            final int accelerator = item.getAccelerator();
            // Items without an accelerator are not stored, so restoring leaves them alone.
            if (accelerator != 0) {
                this.savedAccelerators.put(item, accelerator);
                item.setAccelerator(0);
            }
            final Menu submenu = item.getMenu();
            if (submenu != null) {
                this.disableAccelerators(submenu.getItems());
            }
        }
    }

    private void restoreAccelerators() {
        for (final Object object : this.savedAccelerators.entrySet()) {
            final Map.Entry entry = (Map.Entry)object;
            final MenuItem item = (MenuItem)entry.getKey();
            // Items disposed while the field had focus are skipped, since SWT throws when a
            // disposed widget is changed.
            if (!item.isDisposed()) {
                item.setAccelerator((Integer)entry.getValue());
            }
        }
    }
}
