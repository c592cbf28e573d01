package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action that is shown with an image, e.g. as a button in the About panel.
 */
public abstract class ImageAction {
  @Nullable
  private final Image image;
  @NotNull
  private final String title;
  private boolean enabled = true;
  /**
   * The button made by createButton, kept so that later enabling changes reach it.
   */
  @Nullable
  private Button button;

  protected ImageAction(@Nullable Image image, @NotNull String title) {
    this.image = image;
    this.title = title;
  }

  /**
   * Runs the action; called when the button is pressed.
   */
  protected abstract void perform();

  public final boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Also enables or disables the button, if one was created and is still alive.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    if (this.button != null && !this.button.isDisposed()) {
      this.button.setEnabled(enabled);
    }
  }

  /**
   * Creates a push button showing the image, with the title as tooltip, or as text when there is
   * no image. Pressing it performs the action.
   */
  @NotNull
  public Button createButton(@NotNull Composite parent) {
    Button button = new Button(parent, SWT.PUSH);
    if (this.image != null) {
      button.setImage(this.image);
      button.setToolTipText(this.title);
    } else {
      button.setText(this.title);
    }

    button.setEnabled(this.enabled);
    button.addListener(SWT.Selection, event -> {
      if (this.enabled) {
        perform();
      }
    });
    this.button = button;
    return button;
  }
}
