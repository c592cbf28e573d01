/*
 * Receives new license data from the server after an expired registered file. It posts a "Got new
 * license" status, then parses the data on the callback's thread and posts the resulting task to
 * the UI thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NewLicenseCallback extends LicenseUpdateCallback {
  final LicenseFileChecker checker;

  NewLicenseCallback(LicenseFileChecker checker) {
    super(checker.panel);
    this.checker = checker;
  }

  @Override
  public void onNewLicenseData(@NotNull byte[] licenseData) {
    UiThread.asyncExecUnlessDisposed(new NewLicenseMessage(this), this.checker.panel.statusLabel);
    UiThread.asyncExec(this.checker.panel.parseLicense(licenseData));
  }
}
