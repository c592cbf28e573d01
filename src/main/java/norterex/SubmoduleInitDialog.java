/*
 * Asks whether to initialize and update all submodules, with a main check box and, when supported,
 * an auto-init box. The box states are copied into fields when the user affirms. Callers read them
 * back only after that, so the values stay available after the widgets are gone.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog to initialize and update submodules
 */
final class SubmoduleInitDialog extends OptionDialog
{
  /**
   * Fixed at construction; when false, no auto-init box is created and its field stays null.
   */
  private final boolean showAutoInit;
  private CheckboxField mainCheckBox, autoInitCheckBox;
  /**
   * Copies taken in onAffirmation; they stay false if the dialog is closed any other way.
   */
  private boolean mainChecked, autoInitChecked;

  public SubmoduleInitDialog(boolean showAutoInit, @NotNull DialogParent parent) {
    super(268437600, SubmoduleTexts.initAllTitle(), SubmoduleTexts.addEntriesText(), parent);
    if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    this.showAutoInit = showAutoInit;
    setTitle(SubmoduleLabels.getInitializeSubmoduleText());
    affirmativeAction().setName(SubmoduleLabels.getInitializeShortText());
  }



  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent)
  {
    if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    Composite container = WidgetFactory.createOutlinedComposite(parent);
    GridLayoutHelper grid = GridLayoutHelper.createGrid(container);
    grid.addColumnGrow();
    this.mainCheckBox = new CheckboxField(
      SubmoduleTexts.pullAllTitle(), container);
    grid.place(this.mainCheckBox.getControl(), grid
      .addRowFixed(), 0);
    this.mainCheckBox.applyStyle(MnemonicAssigner.createGroup());
    // The auto-init box sits in its own fixed row below the main box.
    if (this.showAutoInit)
    {
      grid.addColumnFixed();
      this.autoInitCheckBox = new CheckboxField("Auto-initialize submodules", container);
      grid.place(this.autoInitCheckBox.getControl(), grid
        .addRowFixed(), 0);
      this.autoInitCheckBox.applyStyle(MnemonicAssigner.createGroup());

      // the auto-init option depends on the main check box
      EnablementRule.forSource(this.mainCheckBox, new ItemAction[] { EnablementRule.forField(this.autoInitCheckBox) });
    }
    // Returns the outlined container as the content.
    Composite contents = container; if (contents == null) throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); return contents;
  }


  @Override
  protected void onAffirmation() {
    // Reads the states before super.onAffirmation, which may close the dialog and dispose the
    // widgets.
    this.mainChecked = this.mainCheckBox.isChecked();
    // A missing box counts as unchecked.
    this.autoInitChecked = (this.autoInitCheckBox != null) && (this.autoInitCheckBox.isChecked());

    super.onAffirmation();
  }

  /**
   * Returns the main check box state copied at affirmation.
   */
  public boolean getLog() {
    return this.mainChecked;
  }

  public boolean isAutoInitChecked() {
    return this.autoInitChecked;
  }
}
