/*
 * Adapts EditorSettingsPanel to ControlFactory. It builds one panel for the given settings and
 * view when constructed and lets that panel create the control on demand.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class EditorSettingsControlFactory implements ControlFactory {

  private final EditorSettingsPanel panel;

  final EditorSettings settings;

  final EditorGroup view;

  EditorSettingsControlFactory(EditorSettings settings, EditorGroup view) {
    this.settings = settings;
    this.view = view;
    this.panel = new EditorSettingsPanel(this.settings, view);
  }

  @Override
  @NotNull
  public Control createControl(MnemonicAssigner assign, @NotNull Composite parent) {
    return this.panel.createControl(assign, parent);
  }
}
