/*
 * Turns confirmation of the non-commercial dialog into null license data on its page.
 */
package norterex;

class DialogResultHandler extends ConfirmOrDeclineAction
{
  final LicenseAgreementPage page;

  DialogResultHandler(LicenseAgreementPage page)
  {
    this.page = page;
  }

  @Override
  protected void onConfirmed()
  {
    page.submitLicense(null);
  }
}
