/*
 * Shows a question dialog with one button per option string and a trailing Cancel button. Each
 * option's id is its position in the list, and Cancel posts -1.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog with multiple options plus cancel option.
 */
public final class OptionsDialog extends AbstractDialog {
  private final List options;
  private final String cancelText;
  private final int defaultIndex;

  /**
   * Shortcut that uses the question icon.
   */
  public static @NotNull BaseDialog create(
      String title,
      String message,
      String details,
      List options,
      int defaultIndex,
      @NotNull DialogParent parent
  ) {
    return create(IconLabel.QUESTION, title, message, details, options, defaultIndex, parent);
  }

  public static @NotNull BaseDialog create(
      @NotNull IconLabel icon,
      String title,
      String message,
      String details,
      List options,
      int defaultIndex,
      @NotNull DialogParent parent
  ) {
    // The cancel label always comes from DialogStrings.
    OptionsDialog dialog = new OptionsDialog(icon, title, message, details, options, DialogStrings.getCancel(), defaultIndex, parent);
    return dialog;
  }

  private OptionsDialog(
      IconLabel icon,
      String title,
      String message,
      String details,
      List options,
      String cancelText,
      int defaultIndex,
      @NotNull DialogParent parent
  ) {
    super(icon, title, message, details, parent);

    this.options = options;
    this.cancelText = cancelText;
    this.defaultIndex = defaultIndex;
  }

  @Override
  protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner mnemonicAssigner) {
    Button defaultButton = null;

    int index = 0;
    // Options must all be strings, or the cast fails while iterating. For the list "Save",
    // "Discard", "Save" gets id 0 and "Discard" gets id 1.
    for (String option : (List<String>) options) {
      Button button = createButton(option, index, ButtonRole.AFFIRMATION, buttonBar, mnemonicAssigner);
      if (index == defaultIndex) {
        defaultButton = button;
      }
      index++;
    }

    Button cancelButton = createButton(cancelText, -1, ButtonRole.CANCEL, buttonBar, null);
    // Passing -1 makes Cancel the default button. An index outside the list, other than -1, leaves
    // the default button null.
    if (defaultIndex == -1) {
      defaultButton = cancelButton;
    }

    return defaultButton;
  }
}
