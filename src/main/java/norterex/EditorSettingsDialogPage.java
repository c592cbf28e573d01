/*
 * Shows a settings dialog titled "Settings" whose content comes from a ControlFactory.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class EditorSettingsDialogPage extends ControlDialog {

  private final ControlFactory factory;

  public EditorSettingsDialogPage(@NotNull ControlFactory cf, @NotNull DialogParent p) {
    // SWT style bits of the dialog shell
    super(268437600, p);

    this.factory = cf;
    this.setTitle(SettingsLabels.getSettingsTitle());
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    // The assigner is created before the content and run after it, so every control the factory
    // registers gets its mnemonic.
    MnemonicAssigner assign = MnemonicAssigner.create();
    Control control = this.factory.createControl(assign, parent);
    assign.assign();
    return control;
  }
}
