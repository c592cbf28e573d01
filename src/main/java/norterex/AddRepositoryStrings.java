/*
 * Supplies fixed labels and texts for the add-or-create repository dialog; only the button label
 * goes through DialogStrings.appendEllipsis.
 */
package norterex;

public final class AddRepositoryStrings {
  public static String getAddOrCreateLabel() {
    return DialogStrings.appendEllipsis("Add or Create");
  }

  public static String getRepositoryLabel() {
    return "Repository";
  }

  public static String getDescription() {
    return "Select the repository which should be opened or where a new one should be created.";
  }

  public static String getTitle() {
    return "Add or Create Repository";
  }
}
