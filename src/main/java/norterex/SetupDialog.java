/*
 * Setup dialog built on LicenseStep, passing LicenseStatus.NOT_FOUND. The constructor checks its
 * arguments, stores the preferences, install layout and blame store, and sets the title and the
 * exit label. openShell creates the steps in order: an outdated-version step, then the register
 * panel, then the privacy page. The first of these is sized from a base width scaled by the DPI
 * factor.
 */
package norterex;

import java.io.File;

import com.miratra.norterex.BlameStore;
import com.miratra.norterex.Preferences;

import org.jetbrains.annotations.NotNull;

public final class SetupDialog extends LicenseStep {

  private final InstallLayout refCache;
  @NotNull
  private final BlameStore repoHandle;
  private final Preferences repoContext;

  public SetupDialog(
      @NotNull LicenseProvider licenseProvider,
      @NotNull InstallLayout refCache, @NotNull Preferences repoContext,
      @NotNull BlameStore repoHandle, @NotNull AppContext appContext,
      @NotNull SubscriptionLicenseUpdater licenseUpdater, @NotNull DialogParent dialogParent) {

    super(LicenseStatus.NOT_FOUND, licenseProvider, repoContext.getListSettings(), appContext, licenseUpdater, dialogParent);

    if (licenseProvider == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (refCache == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (repoContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (repoHandle == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else if (appContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    } else if (licenseUpdater == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    } else if (dialogParent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    } else {

      this.repoContext = repoContext;
      this.refCache = refCache;
      this.repoHandle = repoHandle;

      setTitle(SetupTexts.getSetupTitle());
      // The cancel button is relabelled, so cancelling here reads as exiting.
      getButtonBar().getCancelButton().setName(LicenseTexts.exitLabel());

    }
  }

  @Override
  protected void openShell() {
    int multiplier = DpiUtil.getDpiFactor(this.getShell());

    // A base width of 500 scaled by the DPI factor, for example 1000 at factor 2. It is passed to
    // OutdatedVersionStep.
    int dpiWidth = 500 * multiplier;

    // The same license file location goes to both the outdated-version step and the register
    // panel.
    File installDir = this.getContext().getLicenseFile();

    new OutdatedVersionStep(LicenseTexts.describeLicenseStatus(null), refCache,
        this, dpiWidth, LicenseTexts2.INSTANCE, this.getOwner(), installDir,
        this.repoContext.getListSettings(), this.repoHandle);

    this.createRegisterPanel(installDir);

    // Takes this dialog as its owner and is created last, after the register panel.
    new PrivacyPage(this, this.repoContext);
  }

  @Override
  protected void onStart() {
    // Closing with option 2 finishes the dialog, so LicenseStep writes the chosen license.
    this.close(2);
  }
}
