/*
 * Supplies the fixed English strings for the check-out command; the plain, menu and
 * ellipsis-suffixed dialog labels all derive from one base string.
 */
package norterex;

public class CheckOutTexts
{
  public static String getLabel()
  {
    return getBaseLabel();
  }

  public static String getLocalizedLabel() {
    return DialogStrings.appendEllipsis(getLabel());
  }

  public static String getTooltip() {
    return "Check out an existing commit.";
  }

  public static String getBaseLabel() {
    return "Check Out";
  }

  public static String getMenuLabel() {
    return getBaseLabel();
  }
}
