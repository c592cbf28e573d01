/*
 * Update texts; getLocalizedUpdateText wraps getUpdateText, while getUpdateLabel holds its own
 * separate "Update" literal.
 */
package norterex;

public class UpdateLabels {

  public static String getLocalizedUpdateText() {
    return DialogStrings.appendEllipsis( getUpdateText() );
  }

  public static String getUpdateText() {
    return "Update";
  }

  public static String getUpdateLabel() {
    return "Update";
  }
}
