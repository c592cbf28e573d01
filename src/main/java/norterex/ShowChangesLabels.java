/*
 * Fixed show-changes texts; getDefaultText delegates to getShowChangesText, so the two always
 * match.
 */
package norterex;

public class ShowChangesLabels {

  public static String getShowChangesText() {
    return "Show Changes";
  }

  public static String getDefaultText() {
    return getShowChangesText();
  }

  public static String getChangesText() {
    return "Changes";
  }

  public static String getShowChangesDescription() {
    return "Show local changes.";
  }
}
