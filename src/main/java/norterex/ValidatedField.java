/*
 * Form element whose button shows a popup menu anchored to it. The menu is supplied through
 * setMenu. The wrapped text field's value is exposed either as nullable raw text or as required
 * text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValidatedField extends FormElement {
  private PopupMenuShower menu;

  public ValidatedField(@NotNull AbstractTextField frame, @NotNull String shortcut, @NotNull Composite parent) {
    super(frame, IconRegistry.getEditorMenuChooserIcon(), shortcut, parent);
  }

  @Override
  protected final void apply() {
    // menu stays unset until setMenu is called, so setMenu should run before the button can be
    // pressed.
    PopupMenus.showMenuForControl(getButton(), menu);
  }

  public final void setMenu(@NotNull PopupMenuShower menu) {
    this.menu = menu;
  }

  @Nullable
  public final String getRawValue() {
    return inputField.getTextOrNull();
  }

  public final String getFormattedValue() {
    return inputField.getRequiredText();
  }
}
