package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class RetryExitDialog extends AbstractDialog {

  public RetryExitDialog(
    String title,
    String caption,
    String message,
    @NotNull DialogParent parent) {
    super(AbstractDialog.TYPE_ERROR, title, caption, message, parent);
  }

  @Override
  protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner assigner) {
    // Only the Retry button gets a mnemonic and is returned; Exit is added with id -1 and no
    // assigner.
    Button button = addButton("Retry", 2, ButtonRole.AFFIRMATION, buttonBar, assigner);
    addButton("Exit", -1, ButtonRole.CANCEL, buttonBar, null);

    return button;
  }
}
