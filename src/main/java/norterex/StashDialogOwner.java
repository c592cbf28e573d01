/*
 * A question dialog for auto-stashing. It has a Save Stash button (id 8), an optional Discard
 * button (id 4), Cancel (id -1) and an optional auto-save checkbox. The checkbox state is captured
 * on dispose for isAutoSaveSelected.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class StashDialogOwner extends AbstractDialog {
private final boolean showDiscard;
  private final boolean showAutoSave;
  /**
   * Null unless showAutoSave was set.
   */
  Button autoSaveButton;
  private boolean autoSaveSelected;

  public StashDialogOwner(String title, String question, String description,
      boolean showDiscard,
      boolean showAutoSave,
      @NotNull DialogParent context) {
    super(IconLabel.QUESTION, title, question, description, context);
    this.showDiscard = showDiscard;
    this.showAutoSave = showAutoSave;
  }

  @Override
  protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner mnemonics) {
    Button discardButton;
    if (showAutoSave) {
      autoSaveButton = buttonBar.addCheckBox("Automatically save stash");
      mnemonics.addButton(autoSaveButton);
    }

    Button saveButton = createButton("Save Stash", 8, ButtonRole.AFFIRMATION, buttonBar, mnemonics);
    if (showDiscard) {
      discardButton = createButton("Discard", 4, ButtonRole.AFFIRMATION_DANGEROUS, buttonBar, mnemonics);
      if (autoSaveButton != null) {
        // The listener links Discard to the checkbox; it is attached only when both controls
        // exist.
        autoSaveButton.addSelectionListener(new CheckboxEnablesButtonListener(this, discardButton));
      }
    }
    createButton(DialogStrings.getCancel(), -1, ButtonRole.CANCEL, buttonBar, null);
    // Save Stash is the button handed back to the base dialog.
    return saveButton;
  }

  @Override
  protected void dispose(int returnCode) {
    if (autoSaveButton != null) {
      // Read before super.dispose; without a checkbox the flag stays false.
      autoSaveSelected = autoSaveButton.getSelection();
    }
    super.dispose(returnCode);
  }

  public boolean isAutoSaveSelected() {
    return autoSaveSelected;
  }

}
