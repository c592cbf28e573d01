/*
 * Supplies the fixed title and description text for choosing a commit to update the working
 * directory to.
 */
package norterex;

public class UpdateCommitText extends UpdateLabels {

  public static String getTitle() {
    return "Update to a commit";
  }

  public static String getDescription() {
    return "Select the commit to update. This allows to switch (back) the working directory to any commit.";
  }
}
