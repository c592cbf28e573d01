package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A button that works like a {@link UiAction}:
 * It is configured with {@link Image} and name and returns the button control when
 * created by calling {@link #createButton(org.eclipse.swt.widgets.Composite)}.
 * On pressed it calls its {@link #onPressed()} method.
 */
public abstract class ImageButton {
  private final UiAction peer;
  private Button button;

  protected abstract void onPressed();

  public ImageButton(@NotNull Image image, @NotNull String name) {
    // The adapter forwards activation to onPressed, which links the action to this button.
    peer = new ImageButtonAdapter(this);
    peer.setIcon(image);
    peer.setName(name);
  }

  public final void setEnabled(boolean enabled) {
    peer.setEnabledByUser(enabled);
  }

  /**
   * Returns the button from the last createButton call. Before that call, the field is unset.
   */
  @NotNull
  public final Button getButton() {
    return button;
  }

  /**
   * Creates and returns the button.
   */
  @NotNull
  public Button createButton(@NotNull Composite parent) {
    // Each call creates a new control and replaces the stored one.
    button = ActionWidgets.createStyledButton(peer, parent);
    return button;
  }
}
