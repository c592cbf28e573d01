/*
 * A dialog that asks how to apply a stash, with a Restore Index checkbox and two buttons: Apply,
 * and Apply-and-Drop. Each button is an ApplyStashOption that calls applyDropChoice. That method
 * copies the drop flag and the checkbox state into fields for the getters, stores the drop choice
 * and closes the dialog. The checkbox state and the drop choice are both kept in Settings under
 * stashApply keys, so the next dialog starts from them.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ApplyOptions extends OptionDialog {
  private final Settings settings;
  private final UiAction applyOption;
  private final UiAction dropOption;
  private CheckboxField restoreIndexCheckBox;
  /**
   * Set only in applyDropChoice, so it stays false when the dialog closes without either apply
   * button.
   */
  private boolean restoreIndexSelected;
  private boolean dropSelected;

  public ApplyOptions(boolean latestStash, @NotNull Settings settings, @NotNull DialogParent parent) {
    super(268437600,
          latestStash ? "Apply the latest saved stash" : "Apply a previously saved stash",
          "Decide how to apply the stash to the Index or working tree.",
          Icons.getStashApply(),
          parent);
    this.settings = settings;
    setTitle(StashTexts.applyStashName());
    applyOption = new ApplyStashOption(this, StashTexts.applyName(), false);
    dropOption = new ApplyStashOption(this, StashTexts.applyAndDropName(), true);
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull Composite parent) {
    Composite optionPanel = WidgetFactory.createOutlinedComposite(parent);

    restoreIndexCheckBox = new CheckboxField("Restore Index", optionPanel);
    // Starts from the last saved state, or checked when nothing has been stored yet.
    restoreIndexCheckBox.setChecked(settings.getBoolean("stashApply.restoreIndex", true));
    restoreIndexCheckBox.applyStyle(layout);

    GridLayoutHelper helper = GridLayoutHelper.createGrid(optionPanel);
    helper.addColumnGrow();
    helper.addRowFixed();
    helper.placeWithFlags(restoreIndexCheckBox.getControl(), 0, 0, false, true, false, false);
    return optionPanel;
  }

  @Override
  protected void populate(@NotNull ButtonBar buttonBar) {
    Button applyButton = buttonBar.addButton(applyOption, ButtonRole.AFFIRMATION);
    Button dropButton = buttonBar.addButton(dropOption, ButtonRole.AFFIRMATION);
    buttonBar.addButton(cancelAction(), ButtonRole.CANCEL);
    // The button matching the last drop choice becomes the default; with no stored choice this is
    // Apply.
    setDefaultButton(settings.getBoolean("stashApply.drop", false) ? dropButton : applyButton);
    layout.addButton(applyButton);
    layout.addButton(dropButton);
  }

  @Override
  protected void dispose(int buttonId) {
    // Saved whatever buttonId closed the dialog, so a cancelled dialog also keeps the checkbox
    // state.
    settings.setBoolean("stashApply.restoreIndex", restoreIndexCheckBox.isChecked());
    super.dispose(buttonId);
  }

  @Override
  protected void setOkEnabled(boolean enabled) {
    // Both apply actions stand in for OK, so both follow this flag.
    applyOption.setEnabledByUser(enabled);
    dropOption.setEnabledByUser(enabled);
  }

  public boolean isRestoreIndexSelected() {
    return restoreIndexSelected;
  }

  public boolean isDropSelected() {
    return dropSelected;
  }

  void applyDropChoice(boolean drop) {
    dropSelected = drop;
    // The checkbox is read at click time into a field, so the getters answer from that field after
    // the dialog has closed.
    restoreIndexSelected = restoreIndexCheckBox.isChecked();
    settings.setBoolean("stashApply.drop", dropSelected);
    // Closes with code 2 only after both fields and the drop setting are set.
    close(2);
  }
}
