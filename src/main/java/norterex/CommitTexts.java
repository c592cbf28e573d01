/*
 * Holds the fixed English strings for committing: the command label, the amend option text, and
 * the title, description and button label for picking an earlier commit whose message is reused.
 * getCommitLabel, getLabel and getSubmitLabel each return "Commit" on their own, so changing one
 * leaves the others as they are.
 */
package norterex;

public final class CommitTexts {

  public static String getCommitLabel() {
    return "Commit";
  }

  public static String getSelectMessageTitle() {
    return "Select Commit Message";
  }

  public static String getSelectLabel() {
    return "Select";
  }

  public static String getAmendDescription() {
    return "Amend last commit instead of creating new one";
  }

  public static String getLocalizedCommitLabel() {
    return DialogStrings.appendEllipsis(getCommitLabel());
  }

  public static String getLabel() {
    return "Commit";
  }

  public static String getDescription() {
    return "Commit local changes.";
  }

  public static String getSelectTitle() {
    return "Select a commit";
  }

  public static String getSelectDescription() {
    return "Choose the commit whose message should be used.";
  }

  public static String getSubmitLabel() {
    return "Commit";
  }
}
