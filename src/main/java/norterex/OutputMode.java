/*
 * Selects which views output goes to: main, log, both or none. appliesTo checks a single view, so
 * none is false for both views, and any target other than main or log throws
 * RegistrationException.
 */
package norterex;

public enum OutputMode {
  none,
  main,
  log,
  both;

  public static boolean appliesTo(OutputMode outputMode, ViewTarget viewTarget) {
    if (viewTarget == ViewTarget.main) {
      return outputMode == main || outputMode == both;
    } else if (viewTarget == ViewTarget.log) {
      return outputMode == log || outputMode == both;
    } else {
      throw new RegistrationException();
    }
  }
}
