/*
 * Dialog that asks for a shelve name. An empty name field fails validation. If the entered name is
 * already in the list of existing shelves, a second dialog asks whether to amend or overwrite. The
 * base affirmation runs only once that choice is made, so getShelveName and hasChildShells are
 * meaningful only after confirmation.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ShelveDialog extends ValidatedDialog implements EditorChecker {

  /**
   * Serves both as the choices in the name field and as the set checked for collisions.
   */
  private final List existingShelves;
  private TagNameField nameEditor;
  private String shelveName;
  /**
   * True only when the user picked Overwrite for an existing name; false for a new name or Amend.
   */
  private boolean overwrite;

  public ShelveDialog(List existingShelves, @NotNull DialogParent owner) {
    super(268437600, "Stash working directory changes away", "The saved shelve can be applied later.",
        Icons.getStashSave(), owner);
    this.existingShelves = existingShelves;
    setTitle(StashTexts.saveStashName());
    affirmativeAction().setName("Stash");
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    // This checker is registered only for the name field.
    Assertions.check(editor == nameEditor);
    // A null text rejects the input, so onAffirmation can assert that the name is non-null.
    if (nameEditor.getTextOrNull() == null) {
      throw new ValidationException2();
    }
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createOutlinedComposite(parent);

    nameEditor = new TagNameField("Shelve Name", panel);
    nameEditor.setItems(existingShelves, "");
    getLog().registerCheckingEditor(nameEditor, this);

    // Three columns (scaled, padding, growing) and one fixed row; the field is placed at cell 0,0.
    GridLayoutHelper glh = GridLayoutHelper.createGrid(panel);
    glh.addColumnScaled();
    glh.addColumnPadding();
    glh.addColumnGrow();
    glh.addRowFixed();

    glh.placeItem(nameEditor, 0, 0);
    return panel;
  }

  @Override
  protected void onAffirmation() {
    shelveName = Assertions.checkNotNull(nameEditor.getTextOrNull());
    // Example: with existing shelves a and b, entering b opens the choice, while entering c
    // finishes at once with overwrite false.
    if (existingShelves.contains(shelveName)) {
      TwoButtonDialog dialog = new TwoButtonDialog(
          getTitle(),
          "Do you want to amend or overwrite the existing shelve?",
          "The shelve '" + shelveName + "' already exists. You either can amend or overwrite it, or click " +
              DialogStrings.getCancel() + " to choose a different name.",
          "Amend",
          "Overwrite",
          true,
          true,
          getOwner()
      );
      dialog.show(new TwoOptionHandler() {
        @Override protected void onPrimary() { finishShelve(true, false); }
        @Override protected void onSecondary() { finishShelve(false, true); }
      });
      // Returning here delays the base affirmation until a button in the second dialog is pressed.
      return;
    }

    finishShelve(false, false);
  }

  public String getShelveName() {
    return shelveName;
  }

  public boolean hasChildShells() {
    return overwrite;
  }

  private void finishShelve(boolean force, boolean keep) {
    overwrite = keep;
    // Completes the affirmation only after the name and overwrite flag are settled.
    super.onAffirmation();
  }
}
