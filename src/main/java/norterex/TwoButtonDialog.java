/*
 * Question dialog with two labelled choices plus Cancel. The choices post option ids 8 and 4, and
 * TwoOptionHandler maps these to primary and secondary. Cancel posts -1.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

public class TwoButtonDialog extends AbstractDialog {
  private final String firstLabel;
  private final String secondLabel;
  private final boolean firstIsPrimary;
  private final boolean dangerous;

  public TwoButtonDialog(
      String title,
      String message,
      String details,
      String firstLabel,
      String secondLabel,
      boolean firstIsPrimary,
      boolean dangerous,
      @NotNull DialogParent parent
  ) {
    // A dangerous dialog shows a warning icon instead of the question icon.
    super(dangerous ? IconLabel.WARNING : IconLabel.QUESTION, title, message, details, parent);

    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.firstIsPrimary = firstIsPrimary;
    this.dangerous = dangerous;
  }

  @Override
  protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner mnemonicAssigner) {
    Button b1 = createButton(firstLabel, 8, ButtonRole.AFFIRMATION, buttonBar, mnemonicAssigner);
    // Only the second button takes the dangerous role.
    Button b2 = createButton(secondLabel, 4, dangerous ? ButtonRole.AFFIRMATION_DANGEROUS : ButtonRole.AFFIRMATION, buttonBar, mnemonicAssigner);
    createButton(DialogStrings.getCancel(), -1, ButtonRole.CANCEL, buttonBar, null);
    // The flag picks only the default button; the first button keeps id 8 either way.
    return firstIsPrimary ? b1 : b2;
  }
}
