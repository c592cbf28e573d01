/*
 * Wizard page offering two radio buttons, File Manager and Log History, each paired with a
 * picture. createControl builds the widgets and grid. performApply later reads which button is
 * selected, passes that to the owning VcsLocatorDialog through setCommandLineEnabled, and then
 * runs the callback it was given. The logHistoryButton field is shared by the two methods, so
 * createControl must run before performApply.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class MainWindowStylePage extends WizardPage {

  /**
   * Assigned in createControl and read in performApply. It is null until the control has been
   * built.
   */
  private RadioButtonField logHistoryButton;

  public MainWindowStylePage(@NotNull VcsLocatorDialog vcsLocatorDialog) {
    super("Main Window Style", vcsLocatorDialog);
    if (vcsLocatorDialog == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

  }

  @Override
  public String getDescription() {
    return "Decide whether you prefer a File Manager or Log History like style of the NorteRex main window. You can change this option later in the preferences.";
  }

  @Override
  @NotNull
  public Control createControl(
      @NotNull Composite composite) {
    if (composite == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    Composite panel = WidgetFactory.createOutlinedComposite(composite);

    SelectionGroup groups = new SelectionGroup();

    RadioButtonField fileManagerButton = new RadioButtonField("File Manager (recommended)", groups, panel);

    logHistoryButton = new RadioButtonField("Log History", groups, panel);

    Label fileManagerIcon = new Label(panel, 2048);
    fileManagerIcon.setImage(RefSpecFactory.getFileManagerImage());
    // The listener on each picture forwards to onSelected of its own button, so the picture
    // selects the same option as the button.
    fileManagerIcon.addListener(3, (evt) -> fileManagerButton.onSelected());

    Label logHistoryIcon = new Label(panel, 2048);
    logHistoryIcon.setImage(RefSpecFactory.getLogHistoryImage());
    logHistoryIcon.addListener(3, (evt) -> logHistoryButton.onSelected());

    // Both buttons must be registered through applyStyle before assign() hands out mnemonics for
    // the group.
    MnemonicAssigner mnemonics = MnemonicAssigner.create();
    fileManagerButton.applyStyle(mnemonics);
    logHistoryButton.applyStyle(mnemonics);
    mnemonics.assign();

    GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
    ItemGroup spacer = new ItemGroup();

    // Columns 0 and 2 hold the two options. They share the spacer group, and the margin column 1
    // sits between them.
    layout.addColumnScaled(0, spacer);
    layout.addColumnMargin();
    layout.addColumnScaled(0, spacer);

    layout.addRowFixed();
    layout.placeRef(fileManagerButton, 0, 0);
    layout.placeRef(logHistoryButton, 0, 2);

    layout.addColumnFixed();
    layout.addRowFixed();
    layout.placeWithFlags(fileManagerIcon, 2, 0, false, false, false, false);
    layout.placeWithFlags(logHistoryIcon, 2, 2, false, false, false, false);

    if (panel == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return panel;
    }
  }

  @Override
  protected void performApply(
      @NotNull Runnable runnable) {
    if (runnable == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    VcsLocatorDialog dialog = (VcsLocatorDialog)this.getWizard();
    // Log History selected turns command-line mode on. File Manager, or no selection at all, turns
    // it off. The callback runs only after this is set.
    dialog.setCommandLineEnabled(logHistoryButton.isSelected());

    runnable.run();
  }
}
