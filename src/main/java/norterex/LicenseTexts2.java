/*
 * Supplies the license dialog texts. Each one is given in English and in Chinese to
 * ReadOnlyGuard.checkNotNull, whose result is returned. Several texts splice in
 * AppLocations.getSecondaryPath(), which is read again on every call. Because the constructor is
 * private, the texts are reached only through INSTANCE, apart from the static title getter.
 */
package norterex;

final class LicenseTexts2 implements LicenseTextSource {

  public static final LicenseTexts2 INSTANCE = new LicenseTexts2();

  private LicenseTexts2() {
    // as singleton
  }

  public static String getLicenseTypeTitle() {
    return ReadOnlyGuard.checkNotNull("License Type", "许可证类型");
  }

  @Override
  public String getEvaluationTitle() {
    return ReadOnlyGuard.checkNotNull("Free " + AppLocations.getSecondaryPath() + " evaluation for commercial use", "免费的" + AppLocations.getSecondaryPath() + "评估用于商业用途");
  }

  @Override
  public String getTrialText() {
    // The 30-day trial length is fixed inside both language strings, so changing it means editing
    // each of them.
    return ReadOnlyGuard.checkNotNull("You may try " + AppLocations.getSecondaryPath() + " free of charge for 30 days.", "您可以免费试用" + AppLocations.getSecondaryPath() + " 30天。");
  }

  @Override
  public String getRegisteredText() {
    return ReadOnlyGuard.checkNotNull("Registered user, commercial use (all features, support)", "注册用户，商业用途（所有功能，邮件技术支持）");
  }

  @Override
  public String getLicensedText() {
    return ReadOnlyGuard.checkNotNull("You have purchased a " + AppLocations.getSecondaryPath() + " license and are eligible to use " + AppLocations.getSecondaryPath() + " for both commercial and non-commercial purposes.", "您已购买" + AppLocations.getSecondaryPath() + "许可证，并且有资格将" + AppLocations.getSecondaryPath() + "用于商业和非商业用途。");
  }

  @Override
  public String getNonCommercialText() {
    return ReadOnlyGuard.checkNotNull("Non-commercial use only (most features, no support)", "仅限非商业用途（大多数功能，无邮件技术支持）");
  }

  @Override
  public String getNonCommercialConfirmation() {
    return ReadOnlyGuard.checkNotNull("You confirm that you will use " + AppLocations.getSecondaryPath() + " solely for non-commercial purposes.", "您确认仅将" + AppLocations.getSecondaryPath() + "用于非商业目的。\n");
  }

}
