/*
 * Fixed English texts for the commit-checkout chooser: button name, dialog title and help text.
 */
package norterex;

public class CheckoutStrings extends CheckOutTexts {
  public static String getName() {
    return "Check Out";
  }

  public static String getTitle() {
    return "Check out a commit";
  }

  public static String getHelpText() {
    return "Select the commit to check out. This allows to switch (back) the working tree to any commit.";
  }
}
