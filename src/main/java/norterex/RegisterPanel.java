/*
 * Connects LicenseCheckPanel's callbacks to a LicenseStep: a loaded license goes to
 * setLicenseData, the license counts as required only once the step is disposed, and the busy
 * state also sets the wizard's button bar.
 */
package norterex;

class RegisterPanel extends LicenseCheckPanel
{
  final LicenseStep licenseStep;
  final RegisterPage page;

  RegisterPanel(RegisterPage page, byte[] credentials, SubscriptionLicenseUpdater licenseFiles,
                LicenseManager licenseManager, HttpProxySettings proxySettings, LicenseRequestFactory requestFactory,
                LicenseProvider provider, DialogParent dialogParent, boolean evaluationMode, LicenseStep step)
  {
    super(credentials, licenseFiles, licenseManager, proxySettings, requestFactory, provider, dialogParent, evaluationMode);
    this.page = page;
    this.licenseStep = step;
  }

  @Override
  protected void applyLicense(byte[] credentials, boolean switchToRegistered)
  {
    // switchToRegistered is ignored; the credentials alone decide whether the register page is
    // required.
    licenseStep.setLicenseData(credentials);
  }

  @Override
  protected boolean isLicenseRequired()
  {
    return licenseStep.isDisposed();
  }

  @Override
  protected void setBusy(boolean busy)
  {
    super.setBusy(busy);
    ((LicenseStep) page.getWizard()).getButtonBar().setEnabled(busy);
  }
}
