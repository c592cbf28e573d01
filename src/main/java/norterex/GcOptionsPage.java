/*
 * Shows a dialog that asks how to run the garbage collector, offering two checkboxes for pruning
 * recent objects and aggressive optimization. The values are copied from the checkboxes only when
 * the dialog is affirmed. Until then both getters return false, and afterwards they keep the
 * copied values.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class GcOptionsPage extends OptionDialog {

  private CheckboxField pruneRecentCheckbox;
  private CheckboxField aggressiveCheckbox;
  private boolean pruneRecent;
  private boolean aggressive;

  public GcOptionsPage(@NotNull final DialogParent parent) {
    super(268437600, "Run Garbage Collector", "Running the Git garbage collector will prune unreachable objects and optimize the local " +
      "repository in order to reduce disk space and increase performance.", parent);
    setTitle(GcCommandText.getRawTitle());
    // The raw title from GcCommandText serves as both the dialog title and the name of the
    // affirmative action.
    affirmativeAction().setName(GcCommandText.getRawTitle());
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull final Composite content) {
    final Composite section = WidgetFactory.createOutlinedComposite(content);

    this.pruneRecentCheckbox = new CheckboxField("Also prune recently created objects", section);
    this.aggressiveCheckbox = new CheckboxField("Optimize repository more aggressively (may take a while)", section);

    this.pruneRecentCheckbox.applyStyle(layout);
    this.aggressiveCheckbox.applyStyle(layout);

    final GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(section);
    layoutHelper.addColumnGrow();
    layoutHelper.addRowFixed();
    layoutHelper.addColumnFixed();
    layoutHelper.addRowFixed();

    layoutHelper.placeEntry(this.pruneRecentCheckbox, 0, 0);
    // The two checkboxes share one section and are placed at different positions of its grid
    // helper.
    layoutHelper.placeEntry(this.aggressiveCheckbox, 2, 0);

    return section;
  }

  @Override
  protected void onAffirmation() {
    // The checkbox states are read before super.onAffirmation runs, so both fields are set by the
    // time the affirmation proceeds.
    this.pruneRecent = this.pruneRecentCheckbox.isChecked();
    this.aggressive = this.aggressiveCheckbox.isChecked();
    super.onAffirmation();
  }

  public boolean isPruneRecent() {
    return this.pruneRecent;
  }

  /**
   * Returns the value captured at affirmation, not the live checkbox state.
   */
  public boolean isAggressive() {
    return aggressive;
  }
}
