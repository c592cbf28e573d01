/*
 * Adapts a LicenseManager to LicenseProvider: the app name is the given title, the license file
 * comes from the manager's findLicenseFile, and info panels get a fresh TrialState.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public abstract class LicenseAction2 implements LicenseProvider {

  private final LicenseManager license;
  private final String title;

  protected LicenseAction2(@NotNull LicenseManager license, @NotNull String title) {
    this.license = license;
    this.title = title;
  }

  @Override
  public String getAppName() {
    return title;
  }

  @Override
  public File getLicenseFile() {
    return license.findLicenseFile();
  }

  @NotNull
  @Override
  public LicenseInfoPanel createInfoPanel(License license) {
    return new LicenseInfoPanel(license, new TrialState(), true);
  }
}
