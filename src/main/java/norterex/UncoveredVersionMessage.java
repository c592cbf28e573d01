/*
 * UI task for an outdated license that says the free update period does not cover this version.
 * With detail text, which only an unregistered license provides, the dialog links to a keyed
 * "register" request built from that text; otherwise it is a plain info dialog. Afterwards the
 * controls are re-enabled and the status is cleared.
 */
package norterex;

class UncoveredVersionMessage extends LicenseTask {
  final String detail;
  final LicenseFileChecker checker;

  UncoveredVersionMessage(LicenseFileChecker checker, String detail) {
    super(checker.panel);
    this.checker = checker;
    this.detail = detail;
  }

  @Override
  protected void execute() {
    String message = "The free update period for this license does not cover this version.";
    String details = "You may use an older " + AppLocations.getSecondaryPath()
        + " version or purchase an update license.";
    BaseDialog dialog;
    if (this.detail != null) {
      LicenseRequest request = this.checker.panel.licenseSettings
          .createRequestBuilder(this.checker.panel.licenseSerializer).createKeyedRequest("register", this.detail);
      dialog = BrowserLinkDialog.createInfo(this.checker.panel.getTitle(),
          message, details, request.baseUrl, request.query, true, this.checker.panel.owner);
    } else {
      dialog = MessageDialog.showInfo(this.checker.panel.getTitle(),
          message, details, false, this.checker.panel.owner);
    }

    dialog.show(OptionHandler.DUMMY);
    this.checker.panel.showStatus(true, "");
  }
}
