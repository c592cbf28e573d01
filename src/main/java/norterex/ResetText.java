/*
 * Fixed English strings for the reset dialogs: titles, a description for each mode (mixed, soft,
 * hard) and the warning or note that goes with each.
 */
package norterex;

public class ResetText extends ResetTexts {
  public static String resetTitle() {
    return "Reset";
  }

  public static String mixedDescription() {
    return "Make the Index identical to the selected commit - \'mixed\'";
  }

  /**
   * Mixed-mode warning; localChangesWarning is the wider one used for hard.
   */
  public static String stagedWarning() {
    return "Current staged changes will be lost!";
  }

  public static String softDescription() {
    return "Don\'t change the Index or working tree - \'soft\'";
  }

  /**
   * Note that goes with the soft description.
   */
  public static String softIndexNote() {
    return "The Index will show all changes between the previous HEAD and the selected commit.";
  }

  public static String hardDescription() {
    return "Set the Index and working tree to the state of the selected commit - \'hard\'";
  }

  public static String localChangesWarning() {
    return "Current staged and local changes will be lost!";
  }

  public static String dialogTitle() {
    return "Reset to a commit";
  }

  public static String dialogMessage() {
    return "Select a commit to reset the working tree and Index to.";
  }
}
