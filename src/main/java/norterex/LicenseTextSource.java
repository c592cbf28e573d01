package norterex;

/**
 * The texts that the licence pages show: the three kinds of use a user can choose, each with a
 * line that explains it.
 */
public interface LicenseTextSource {

  /**
   * @return the option for evaluating the product for commercial use
   */
  String getEvaluationTitle();

  /**
   * @return the explanation of the evaluation option
   */
  String getTrialText();

  /**
   * @return the option for a purchased license
   */
  String getRegisteredText();

  /**
   * @return the explanation of the purchased license option
   */
  String getLicensedText();

  /**
   * @return the option for non-commercial use
   */
  String getNonCommercialText();

  /**
   * @return the explanation of the non-commercial option
   */
  String getNonCommercialConfirmation();
}
