/*
 * Pairs a radio button with the value it represents and an enabled flag. The flag starts true, and
 * RadioGroup combines it with the group's own enabled state.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class RadioOption {
  private final Button button;
  private final Object value;
  private boolean enabled;

  public RadioOption(@NotNull Button button, Object value) {
    enabled = true;
    this.button = button;
    this.value = value;
  }

  public Button getButton() {
    return button;
  }

  public Object getValue() {
    return value;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
