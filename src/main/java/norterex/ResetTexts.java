/*
 * Fixed English strings for the reset command; the base and menu labels reuse the plain label, and
 * the localized label adds an ellipsis.
 */
package norterex;

public class ResetTexts
{
  public static String getLabel()
  {
    return "Reset";
  }

  public static String getLocalizedLabel() {
    return DialogStrings.appendEllipsis(getLabel());
  }

  public static String getTooltip() {
    return "Reset current HEAD to another commit.";
  }

  public static String getBaseLabel() {
    return getLabel();
  }

  public static String getMenuLabel() {
    return getLabel();
  }
}
