/*
 * Options dialog for cleaning the working tree, with two independent checkboxes: remove only
 * ignored files, and also remove untracked directories. Initial states come from Settings. On
 * affirmation, the chosen values are saved back and cached in fields, and CleanJob then reads them
 * through the getters. createContent must run before onAffirmation, because the checkboxes are
 * created there.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CleanWorkingTreeDialog extends OptionDialog
{
  private final Settings settings;

  /**
   * Created in createContent and null until then.
   */
  private CheckboxField onlyIgnoredCheckBox;
  private CheckboxField untrackedDirsCheckBox;

  /**
   * Snapshot of the checkbox states taken on affirmation; false if the dialog was never affirmed.
   */
  private boolean onlyIgnored;
  private boolean untrackedDirectories;

  public CleanWorkingTreeDialog(Settings settings, @NotNull DialogParent parent) {
    super(268437600, "Remove untracked files", "Select which untracked files should be removed.", parent);
    this.settings = settings;
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    this.setTitle("Clean Working Tree");
    this.affirmativeAction().setName("Clean Working Tree");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    Composite optionPanel = WidgetFactory.createOutlinedComposite(parent);

    this.onlyIgnoredCheckBox = new CheckboxField("Remove only ignored files", optionPanel);
    // With nothing saved, the dialog defaults to ignored files only and to keeping untracked
    // directories.
    this.onlyIgnoredCheckBox.setChecked(this.settings.getBoolean("clean.onlyIgnored", true));

    this.untrackedDirsCheckBox = new CheckboxField("Remove untracked directories", optionPanel);
    this.untrackedDirsCheckBox.setChecked(this.settings.getBoolean("clean.untrackedDirectories", false));

    this.onlyIgnoredCheckBox.applyStyle(this.layout);
    this.untrackedDirsCheckBox.applyStyle(this.layout);

    // One growing column is added first and a fixed one afterwards. Both checkboxes sit in column
    // 0, each on its own row.
    GridLayoutHelper layout = GridLayoutHelper.createGrid(optionPanel);
    layout.addColumnGrow();

    layout.placeEntry(this.onlyIgnoredCheckBox, layout.addRowFixed(), 0);

    layout.addColumnFixed();

    layout.placeEntry(this.untrackedDirsCheckBox, layout.addRowFixed(), 0);

    if (optionPanel == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return optionPanel;
  }

  @Override
  protected void onAffirmation() {
    // Values are cached and saved before the superclass handling runs, so they are set once
    // affirmation completes.
    this.onlyIgnored = this.onlyIgnoredCheckBox.isChecked();
    this.untrackedDirectories = this.untrackedDirsCheckBox.isChecked();

    this.settings.setBoolean("clean.onlyIgnored", this.onlyIgnored);

    this.settings.setBoolean("clean.untrackedDirectories", this.untrackedDirectories);

    super.onAffirmation();
  }

  public boolean isOnlyIgnored() {
    return this.onlyIgnored;
  }

  public boolean isUntrackedDirectories() {
    return this.untrackedDirectories;
  }
}
