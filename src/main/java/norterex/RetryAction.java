/*
 * "Retry" action that sends the bytes given at construction through the panel's checkLicenseBytes,
 * which disables the controls, shows progress and asks the server again.
 */
package norterex;

class RetryAction extends UiAction {
  final byte[] licenseBytes;
  final LicenseCheckPanel owner;

  RetryAction(LicenseCheckPanel panel, String name, byte[] licenseBytes) {
    super(name);
    this.owner = panel;
    this.licenseBytes = licenseBytes;
  }

  @Override
  protected void executeAction() {
    this.owner.checkLicenseBytes(this.licenseBytes);
  }
}
