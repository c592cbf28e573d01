/*
 * UI task for a blocked license. It first re-enables the panel controls and clears the status,
 * then shows an info dialog saying the chosen file is not a valid license file.
 */
package norterex;

class InvalidLicenseMessage extends LicenseTask {
  final LicenseFileChecker checker;

  InvalidLicenseMessage(LicenseFileChecker checker) {
    super(checker.panel);
    this.checker = checker;
  }

  @Override
  protected void execute() {
    this.checker.panel.showStatus(true, "");
    MessageDialog.showInfo(this.checker.panel.getTitle(),
        "The specified file is no valid " + AppLocations.getSecondaryPath() + " license file.",
        "Please specify a valid license file.", false, this.checker.panel.owner)
        .show(OptionHandler.DUMMY);
  }
}
