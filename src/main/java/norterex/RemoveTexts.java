/*
 * Fixed user-facing strings for the remove action and dialog. Only the untracked-directory
 * question is built from input, by quoting the given path.
 */
package norterex;

public class RemoveTexts {

  public static String getDeleteLocalTitle() {
    return "Delete local files";
  }

  public static String getRemoveLabel() {
    return "Remove";
  }

  public static String getRemoveTitle() {
    return "Remove";
  }

  public static String getUntrackedDirMessage(final String dir) {
    return "Do you really want to remove the untracked directory '" + dir
        + "'?";
  }

  public static String getDeleteWarning() {
    return "All local files will be deleted and this deletion can't be undone anymore.";
  }
}
