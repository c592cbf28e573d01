/*
 * Background Runnable that loads a license file, classifies its status and chooses the UI task
 * that reports the outcome. run posts that task to the UI thread unless it is null.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

class LicenseFileChecker implements Runnable {
  final File licenseFile;
  final LicenseCheckPanel panel;

  LicenseFileChecker(LicenseCheckPanel panel, File licenseFile) {
    this.panel = panel;
    this.licenseFile = licenseFile;
  }

  @Override
  public void run() {
    Runnable task = this.resolveLicense();
    // The result is null only on the expired-and-registered path, which schedules its own UI work
    // and server request.
    if (task != null) {
      UiThread.asyncExec(task);
    }
  }

  @Nullable
  private Runnable resolveLicense() {
    try {
      FileStreamSource source = new FileStreamSource(this.licenseFile);
      BlockSplit loaded = this.panel.licenseSerializer.loadFromSources(source);
      License license = (License) loaded.getFirst();
      LicenseStatus status = this.panel.licenseSerializer.checkStatus(license);
      if (status == LicenseStatus.EXPIRED) {
        // For a registered expired license, it shows an update status and asks the server for a
        // new license using the loaded second block; NewLicenseCallback handles the reply.
        if (license.isRegistered()) {
          UiThread.asyncExecUnlessDisposed(new OutdatedLicenseMessage(this), this.panel.statusLabel);
          this.panel.taskRunner.sendLicenseRequest(new NewLicenseCallback(this), (byte[]) loaded.getSecond());
          return null;
        } else {
          return new ExpiredLicenseMessage(this);
        }
      } else {
        String text;
        if (status == LicenseStatus.OUTDATED) {
          // An unregistered outdated license passes its decoded text, so the message can offer a
          // keyed register link; a registered one passes null and gets a plain message.
          text = !license.isRegistered() ? this.panel.licenseSerializer.decodeText((byte[]) loaded.getSecond()) : null;
          return new UncoveredVersionMessage(this, text);
        } else if (status == LicenseStatus.BLOCKED) {
          return new InvalidLicenseMessage(this);
        } else {
          // Any other status is checked with isAllowed: allowed licenses are parsed here, which
          // satisfies parseLicense's off-SWT check, and the rest get a LicenseStateTask.
          return status.isAllowed() ? this.panel.parseLicense((byte[]) loaded.getSecond()) : new LicenseStateTask(this);
        }
      }
    } catch (Exception e) {
      return new ActivateLicenseTask(this);
    }
  }
}
