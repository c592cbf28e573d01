/*
 * Error dialog that offers Retry and Exit buttons.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class RetryExitDialog extends AbstractDialog {

  public RetryExitDialog(
    String title,
    String caption,
    String message,
    @NotNull DialogParent parent) {
    super(IconLabel.ERROR, title, caption, message, parent);
  }

  @Override
  protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner assigner) {
    // Retry gets code 2 and the mnemonic assigner and is returned as the affirmative button; Exit
    // gets -1 and is created without the assigner.
    Button button = createButton("Retry", 2, ButtonRole.AFFIRMATION, buttonBar, assigner);
    createButton("Exit", -1, ButtonRole.CANCEL, buttonBar, null);

    return button;
  }
}
