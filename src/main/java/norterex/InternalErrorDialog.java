/*
 * Base dialog for internal errors that offers a Close option and a Force Exit action. Closing is
 * controlled by the Close option's enabled state: dispose does nothing while it is disabled.
 * disableConfirmation turns it off except in debug builds, leaving Force Exit as the way out.
 * Force Exit ends the whole process with status 1 rather than closing only the dialog.
 */
package norterex;

import org.eclipse.swt.widgets.Button;

public abstract class InternalErrorDialog extends FormDialog {
    protected final OptionAction confirmPanel;

    private final UiAction forceExitAction;

    protected InternalErrorDialog(int paramInt, boolean paramBoolean, DialogParent paramDialogParent) {
        super(paramInt | 0x10000, paramDialogParent);
        setTitle("Internal Error");

        this.confirmPanel = new OptionAction(this, DialogStrings.getClose(), -1);
        // The boolean decides whether Close starts enabled, which in turn decides whether dispose
        // can close the dialog.
        this.confirmPanel.setEnabledByUser(paramBoolean);
        this.forceExitAction = new ForceExitAction(this, "Force Exit");
    }

    @Override
    protected void dispose(int paramInt) {
        // While Close is disabled every dispose request is ignored, whatever code it carries.
        if (!this.confirmPanel.isEnabled()) {
            return;
        }
        super.dispose(paramInt);
    }

    public void disableConfirmation() {
        // Debug builds keep Close enabled so the dialog can still be dismissed.
        if (Debug.DEBUG_BUILD) {
            return;
        }
        this.confirmPanel.setEnabledByUser(false);
    }

    protected Button createForceExitButton(ButtonBar paramButtonBar) {
        return paramButtonBar.addButton(this.forceExitAction, ButtonRole.AFFIRMATION_DANGEROUS);
    }

    /**
     * Disposes the display before exiting, and System.exit does not return.
     */
    protected void openShell() {
        UiThread.disposeDisplay();
        System.exit(1);
    }
}
