/*
 * Fixed English strings for the clone command, including an ellipsis-suffixed label for dialog
 * entries.
 */
package norterex;

public class CloneTexts {
  public static String getLocalizedLabel() {
    return DialogStrings.appendEllipsis("Clone");
  }

  public static String getTooltip() {
    return "Map SVN trunk, tags and branches to Git";
  }

  public static String getLabel() {
    return "Clone";
  }
}
