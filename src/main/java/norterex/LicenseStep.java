/*
 * Abstract wizard dialog that holds the license data chosen on its pages and writes it when the
 * dialog finishes. Pages call setLicenseData, which decides whether the register page is required
 * and then calls onStart. dispose with id 2 writes the data through the license updater and
 * records whether the result is a trial.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseStep extends WizardDialog
{
  private final LicenseStatus status;
  private final LicenseProvider provider;
  private final TrialState registrar;
  private final AppContext settings;
  private final SubscriptionLicenseUpdater licenseFiles;

  /**
   * Null until createRegisterPanel runs, so that call must precede refreshPanel and
   * showRegisterPage.
   */
  protected RegisterPage registerPanel;
  @Nullable
  private byte[] licenseData;

  /**
   * Continues once the license data is chosen. It must not be named like WizardDialog's
   * leaveCurrentPage, which the Next button calls.
   */
  protected abstract void onStart();

  protected LicenseStep(@NotNull LicenseStatus status, @NotNull LicenseProvider provider,
                        @NotNull TrialState registrar, @NotNull AppContext settings,
                        SubscriptionLicenseUpdater licenseFiles, @NotNull DialogParent parent)
  {
    super(2160, parent);
    this.status = status;
    this.provider = provider;
    this.registrar = registrar;
    this.settings = settings;
    this.licenseFiles = licenseFiles;
  }

  @Override
  protected void dispose(int id)
  {
    // Any id other than 2 closes without writing anything.
    if (id != 2) {
      super.dispose(id);
      return;
    }

    // Null data is written as an empty array; a non-null result names the file that failed, and
    // the dialog is then not disposed.
    File writeError = licenseFiles.writeLicense(licenseData != null ? licenseData : new byte[0]);
    if (writeError != null) {
      Dialogs.showErrorAsync(getTitle(), "Failed to write the license file.",
                             "Maybe you don't have the necessary permissions to write to '" +
                             PathPrefixMap.toDisplayPath(writeError.getParentFile()) + "'?", false, getOwner());
    } else {
      // Only an empty array counts as evaluation, so null, as sent after the non-commercial
      // confirmation, writes the same empty file but records no trial.
      boolean evaluation = licenseData != null && licenseData.length == 0;
      this.registrar.setTrial(evaluation, settings);
      super.dispose(2);
    }
  }

  public final LicenseProvider getContext()
  {
    return provider;
  }

  public final LicenseStatus getStatus()
  {
    return status;
  }

  protected void createRegisterPanel(@Nullable File licenseFile)
  {
    registerPanel = licenseFiles.createLicenseTask(licenseFile, this, getOwner());
  }

  public final void refreshPanel(boolean required)
  {
    addPage(registerPanel, required);
  }

  public final void showRegisterPage()
  {
    showPage(registerPanel);
  }

  public final void setLicenseData(@Nullable byte[] licenseData)
  {
    this.licenseData = licenseData;
    // Example: an empty array adds the register page as optional, a non-empty one as required.
    refreshPanel(licenseData != null && licenseData.length > 0);
    onStart();
  }
}
