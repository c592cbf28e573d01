/*
 * Installs a display-wide Traverse filter, a KeyFilter for the key binding field, while that field
 * has focus, and removes it when focus leaves. filterInstalled records whether the filter is in
 * place, so uninstallFilter, run when the control is disposed, removes it only if focus never
 * left.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;

class FocusFilterListener implements FocusListener {
    private final KeyFilter filter;
    private final Display display;
    private boolean filterInstalled;
    final KeyBindingField owner;

    public FocusFilterListener(final KeyBindingField owner, final Display display) {
        this.owner = owner;
        this.filter = new KeyFilter(this.owner);
        this.display = display;
    }

    @Override
    public void focusGained(final FocusEvent arg0) {
        this.display.addFilter(SWT.Traverse, this.filter);
        this.filterInstalled = true;
    }

    @Override
    public void focusLost(final FocusEvent arg0) {
        this.display.removeFilter(SWT.Traverse, this.filter);
        this.filterInstalled = false;
    }

    public void uninstallFilter() {
        if (this.filterInstalled) {
            this.display.removeFilter(SWT.Traverse, this.filter);
        }
    }
}
