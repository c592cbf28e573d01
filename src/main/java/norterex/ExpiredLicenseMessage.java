/*
 * UI task that LicenseFileChecker returns for an expired, unregistered license file. It shows an
 * info dialog asking the user to purchase an update license, then re-enables the panel's controls
 * and clears the status text.
 */
package norterex;

class ExpiredLicenseMessage extends LicenseTask {
  final LicenseFileChecker checker;

  ExpiredLicenseMessage(LicenseFileChecker checker) {
    super(checker.panel);
    this.checker = checker;
  }

  @Override
  protected void execute() {
    String purchaseLabel = RegisterTexts.purchaseLabel(false);
    BrowserLinkDialog.createInfo(this.checker.panel.getTitle(),
            "Your license file has been expired.", "Please purchase an update license.", purchaseLabel,
            ((LicenseCheckPanel) this.checker.panel).licenseSettings.getAppName(), true, this.checker.panel.owner)
        .show(OptionHandler.DUMMY);
    this.checker.panel.showStatus(true, "");
  }
}
