/*
 * Button action labelled by the caller that disables itself and then calls the owning dialog's
 * openShell, which in InternalErrorDialog disposes the UI display and exits with status 1.
 */
package norterex;

class ForceExitAction
        extends UiAction {
    final InternalErrorDialog owner;

    ForceExitAction(InternalErrorDialog paramInternalErrorDialog, String paramString) {
        super(paramString);
        this.owner = paramInternalErrorDialog;
    }

    @Override
    protected void executeAction() {
        setEnabledByUser(false);
        this.owner.openShell();
    }
}
