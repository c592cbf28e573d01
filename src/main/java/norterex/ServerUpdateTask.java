/*
 * Action that opens the connection settings page with the panel's proxy settings and the updater's
 * network configuration, parented to the owner. The page is shown with OptionHandler.DUMMY as its
 * handler, and setBusy disables the action while checks run.
 */
package norterex;

class ServerUpdateTask extends UiAction {
  final SubscriptionLicenseUpdater licenseSource;
  final DialogParent owner;
  final LicenseCheckPanel panel;

  ServerUpdateTask(LicenseCheckPanel panel, String name, SubscriptionLicenseUpdater licenseSource,
                   DialogParent owner) {
    super(name);
    this.panel = panel;
    this.licenseSource = licenseSource;
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    new ConnectionPage(AppLocations.getSecondaryPath(), panel.settingsRepo, licenseSource.getNetworkConfig(), owner)
        .show(OptionHandler.DUMMY);
  }
}
