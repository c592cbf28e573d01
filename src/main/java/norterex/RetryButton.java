/*
 * Button action that opens a ConnectionPage for the settings' source, using the shared proxy
 * credentials and dialog parent, so the proxy can be configured before the check is retried. The
 * action itself never reads the stored dialog reference.
 */
package norterex;

class RetryButton extends UiAction {
    final UpdateInfo2 settings;
    final ProxyCredentials connection;
    final DialogParent dialogParent;
    final UpdateCheckDialog dialog;

    RetryButton(
        UpdateCheckDialog dialog,
        String name,
        UpdateInfo2 settings,
        ProxyCredentials connection,
        DialogParent listener
    ) {
        super(name);
        this.dialog = dialog;
        this.settings = settings;
        this.connection = connection;
        this.dialogParent = listener;
    }

    @Override
    protected void executeAction() {
        new ConnectionPage(
            AppLocations.getSecondaryPath(),
            settings.getSource(),
            connection,
            dialogParent
        ).show(OptionHandler.DUMMY);
    }
}
