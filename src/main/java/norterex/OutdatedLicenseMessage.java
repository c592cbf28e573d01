/*
 * UI task that sets the panel status to say the outdated subscription license is being updated
 * from the updater's host; the enabled state of the controls is unchanged.
 */
package norterex;

class OutdatedLicenseMessage extends LicenseTask {
  final LicenseFileChecker checker;

  OutdatedLicenseMessage(LicenseFileChecker checker) {
    super(checker.panel);
    this.checker = checker;
  }

  @Override
  protected void execute() {
    this.checker.panel.setStatus(DialogStrings
        .appendSpacedEllipsis("Trying to update outdated subscription license file from " + this.checker.panel.taskRunner.getHost()));
  }
}
