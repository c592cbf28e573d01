/*
 * Extends the conflict solver panel with two checkboxes for the conflict options. It builds them
 * below the inherited solver rows and applies mnemonics to them. It loads and saves them together
 * with the inherited solver settings. loadOptions and saveOptions run the superclass step first,
 * then copy each checkbox to or from the matching ConflictOptions flag.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ConflictOptionsPage extends ConflictSolverPanel {

  private CheckboxField showResolveDialogCheckbox;
  private CheckboxField swapCheckbox;

  public ConflictOptionsPage(int style, DialogParent dialog) {
    super(style, true, dialog);
  }

  @Override
  protected void buildUi(Composite panel, GridLayoutHelper h) {
    // The superclass builds its rows first, so the checkboxes land after them in the same grid
    // helper.
    super.buildUi(panel, h);

    showResolveDialogCheckbox = new CheckboxField("Show also the resolve dialog for external conflict solvers", panel);
    swapCheckbox = new CheckboxField("Swap 'ours' and 'theirs' on Rebase conflicts for easier understanding", panel);

    h.addSectionGapRow();
    // Each checkbox spans three columns starting at column 0.
    h.placeEntrySpan(showResolveDialogCheckbox, h.addRowFixed(), 0, 1, 3);

    h.addColumnFixed();

    h.placeEntrySpan(swapCheckbox, h.addRowFixed(), 0, 1, 3);
  }

  @Override
  public void setup(@NotNull MnemonicAssigner mnemonicAssigner) {
    super.setup(mnemonicAssigner);
    showResolveDialogCheckbox.applyStyle(mnemonicAssigner);
    swapCheckbox.applyStyle(mnemonicAssigner);
  }

  public void loadOptions(ConflictOptions options) {
    super.setSolvers(options);
    showResolveDialogCheckbox.setChecked(options.getShowExternalResolveDialog());
    swapCheckbox.setChecked(options.getSwapOursTheirsOnRebase());
  }

  public void saveOptions(ConflictOptions options) {
    super.onSolversChanged(options);
    options.setShowExternalResolveDialog(showResolveDialogCheckbox.isChecked());
    options.setSwapOursTheirsOnRebase(swapCheckbox.isChecked());
  }
}
