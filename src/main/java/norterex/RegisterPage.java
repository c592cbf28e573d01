/*
 * Wizard page for supplying a purchased license file. It delegates its editor and license loading
 * to a RegisterPanel created with no credentials and evaluation mode off, and Next reloads the
 * license file through that panel.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegisterPage extends WizardPage
{
  private final LicenseCheckPanel panel;
  private final File licenseFile;

  public RegisterPage(@Nullable File licenseFile, SubscriptionLicenseUpdater licenseFiles, LicenseManager licenseManager,
                      HttpProxySettings proxySettings, LicenseRequestFactory requestFactory, LicenseProvider provider,
                      LicenseStep step, DialogParent dialogParent)
  {
    super("Register", step);
    this.licenseFile = licenseFile;
    this.panel = new RegisterPanel(this, null, licenseFiles, licenseManager, proxySettings, requestFactory, provider, dialogParent, false, step);
  }

  @Override
  public String getDescription()
  {
    return "Please provide your " + AppLocations.getSecondaryPath() + " license file you've received by email after purchase.";
  }

  @NotNull
  @Override
  public Control createControl(@NotNull Composite parent)
  {
    MnemonicAssigner assigner = MnemonicAssigner.create();
    // The panel builds the editor around the given file using this page's editor registry, and
    // assign runs only after the panel has built its controls with the assigner.
    Control control = panel.createEditorControl(licenseFile, getEditorRegistry(), true, assigner, parent);
    assigner.assign();
    return control;
  }

  @Override
  public void onNext()
  {
    panel.reloadLicenseFile();
  }
}
