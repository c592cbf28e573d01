/*
 * Confirmation dialog with one checkbox, shown before an update, a switch, a merge or a bookmark
 * move. Each static factory supplies the title, description, message, icon, checkbox label and
 * confirm-button name, and the private constructor applies the title and button name.
 * createContent builds the checkbox. onAffirmation copies its state into throwAway, which
 * isThrowAway returns from then on.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class DiscardChangesDialog extends OptionDialog {

  private final String throwAwayLabel;
  private CheckboxField throwAwayCheckbox;
  /**
   * Stays false until the dialog is affirmed, so a dialog closed any other way reports false.
   */
  private boolean throwAway;

  public static DiscardChangesDialog forUpdate(DialogParent parent) {
    return new DiscardChangesDialog("Update", "Update to commit", "Decide whether to throw away possible local changes.", MercurialSupport.checkout(), "Throw away local changes", "Update", parent);
  }

  /**
   * Builds a description such as Switch to bookmark 'name' when bookmarksMode is true, and uses
   * branch in place of bookmark otherwise.
   */
  public static DiscardChangesDialog forSwitch(Pathed target, boolean bookmarksMode, DialogParent parent) {
    StringBuilder sb = new StringBuilder();
    sb.append("Switch to ");
    sb.append(bookmarksMode ? "bookmark" : "branch");
    sb.append(" '");
    sb.append(target.getLabel());
    sb.append("'");
    return new DiscardChangesDialog("Switch", sb.toString(), "Decide whether to throw away possible local changes.", MercurialSupport.checkout(), "Throw away local changes", "Switch", parent);
  }

  public static DiscardChangesDialog forMerge(DialogParent parent) {
    // Here the checkbox means forcing the merge, but its value is still read through isThrowAway.
    return new DiscardChangesDialog("Merge", "Merge from commit", "Decide whether to force the merge.", MercurialSupport.merge(), "Force merge", "Merge", parent);
  }

  public static DiscardChangesDialog forMoveBookmark(RefName active, DialogParent parent) {
    return new DiscardChangesDialog("Move Bookmark", "Move active bookmark '" + active.getName() + "' to selected commit", "Decide whether to throw away possible local changes.", MercurialSupport.reset(), "Throw away local changes", "Move Bookmark", parent);
  }

  private DiscardChangesDialog(String title, String description, String message, Image icon, String throwAwayLabel, String affirmLabel, @NotNull DialogParent parent) {
    // The superclass receives the parent before it is checked. A null parent is reported as
    // position 6, its place in this constructor.
    super(268437600, description, message, icon, parent);
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"6"}));
    } else {
      this.throwAwayLabel = throwAwayLabel;
      this.setTitle(title);
      this.affirmativeAction().setName(affirmLabel);
    }
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      Composite composite = WidgetFactory.createOutlinedComposite(parent);
      this.throwAwayCheckbox = new CheckboxField(this.throwAwayLabel, composite);
      // The checkbox takes its style from the inherited layout field.
      this.throwAwayCheckbox.applyStyle(this.layout);
      // The grid has one growing column and one fixed row, and the checkbox sits in cell 0,0.
      GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
      layout.addColumnGrow();
      layout.addRowFixed();
      layout.placeEntry(this.throwAwayCheckbox, 0, 0);
      if (composite == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return composite;
      }
    }
  }

  @Override
  protected void onAffirmation() {
    // The checkbox is read before the superclass handles affirmation. createContent must have run
    // first; otherwise throwAwayCheckbox is still null.
    this.throwAway = this.throwAwayCheckbox.isChecked();
    super.onAffirmation();
  }

  public boolean isThrowAway() {
    return this.throwAway;
  }
}
