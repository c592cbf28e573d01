/*
 * Base for dialogs with an OK and a Cancel button. During populate, the button bar gets both
 * actions, and OK becomes the default button. Each action is created lazily on first request and
 * then reused. Pressing OK reaches onAffirmation through AffirmationAction, which by default
 * closes the dialog with code 2. Cancel posts option -1.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

public abstract class ConfirmDialog extends FormDialog {
  private UiAction affirmativeButton;
  private UiAction cancelButton;

  protected ConfirmDialog(int style, @NotNull DialogParent parent) {
    super(style, parent);
  }

  @Override
  protected void populate(@NotNull ButtonBar buttonBar) {
    Button okButton = buttonBar.addButton(affirmativeAction(), ButtonRole.AFFIRMATION);
    buttonBar.addButton(cancelAction(), ButtonRole.CANCEL);
    setDefaultButton(okButton);
  }

  /**
   * The action is created only once, so every later call and button share the same instance.
   */
  protected final UiAction affirmativeAction() {
    if (affirmativeButton == null) {
      affirmativeButton = new AffirmationAction(this);
      affirmativeButton.setName(DialogStrings.getOk());
    }

    return affirmativeButton;
  }

  protected final UiAction cancelAction() {
    if (cancelButton == null) {
      cancelButton = new OptionAction(this, DialogStrings.getCancel(), -1);
    }

    return cancelButton;
  }

  /**
   * Code 2 is the id that ConfirmOrDeclineAction treats as confirmed; subclasses can override this
   * to delay or skip closing.
   */
  protected void onAffirmation() {
    close(2);
  }
}
