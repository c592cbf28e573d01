/*
 * Builds warning, info and error message dialogs with one button. Each also logs the text. The
 * factories only construct the dialog; the caller must show it. A dialog can optionally get a
 * checkbox and a delay before its button becomes usable. The checkbox state is captured at
 * disposal so it can be read afterwards, which showOnce uses to update a suppression store.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageDialog extends AbstractDialog {
  private String okText = DialogStrings.getOk();
  private String checkboxLabel;
  private int autoCloseSeconds;

  /**
   * Created in createButtons, so onOpened and onCancel rely on createButtons having run first.
   */
  private OptionAction countdownButton;
  private Button checkbox;
  /**
   * Copy of the checkbox selection, kept because the widget can't be read after disposal.
   */
  private boolean checkboxSelected;

  public static @NotNull MessageDialog showWarning(
      @NotNull String title,
      @NotNull String message,
      @Nullable String details,
      boolean alwaysOnTop,
      @NotNull DialogParent parent
  ) {
    LoggerFactory.getLogger("q.dialog").info("Show (warn): " + title + " - " + message + " - " + details);
    return new MessageDialog(IconLabel.WARNING, title, message, details, alwaysOnTop, parent);
  }

  public static @NotNull MessageDialog showInfo(
      @NotNull String title,
      @NotNull String message,
      @Nullable String details,
      boolean alwaysOnTop,
      @NotNull DialogParent parent
  ) {
    LoggerFactory.getLogger("q.dialog").info("Show: " + title + " - " + message + " - " + details);
    return new MessageDialog(IconLabel.INFO, title, message, details, alwaysOnTop, parent);
  }

  public static @NotNull MessageDialog showError(
      @NotNull String title,
      @NotNull String message,
      @Nullable String details,
      boolean alwaysOnTop,
      @NotNull DialogParent parent
  ) {
    LoggerFactory.getLogger("q.dialog").info("Show (error): " + title + " - " + message + " - " + details);
    return new MessageDialog(IconLabel.ERROR, title, message, details, alwaysOnTop, parent);
  }

  /**
   * @return whether the dialog is shown
   */
  public static boolean showOnce(
      final @NotNull IconLabel iconLabel,
      @NotNull String title,
      @NotNull String message,
      @NotNull String details,
      final @NotNull SuppressionStore suppressionStore,
      final @NotNull String key,
      @NotNull DialogParent parent
  ) {
    // The dialog appears only when the store returns true for the key; otherwise it returns false
    // without logging.
    if (!suppressionStore.isSuppressed(key, true)) {
      return false;
    }

    LoggerFactory.getLogger("q.dialog").info("Show: " + title + " - " + message + " - " + details);
    final MessageDialog dialog = new MessageDialog(iconLabel, title, message, details, false, parent);
    dialog.setCheckboxLabel("Don't show again");

    // Ticking the checkbox stores false for the key, so the next showOnce call for that key
    // returns false and shows nothing.
    dialog.show(option -> {
      suppressionStore.setSuppressed(key, !dialog.isCheckboxSelected());
    });

    return true;
  }

  private MessageDialog(@NotNull IconLabel icon, @NotNull String title, @NotNull String message, @Nullable String details, boolean alwaysOnTop, @NotNull DialogParent parent) {
    super(0x860 | (Debug.isDebugMenuEnabled() ? 0 : 16) | (alwaysOnTop ? 65536 : 0), icon, title, message, details, parent);
  }

  @Override
  protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner mnemonicAssigner) {
    // The label must be set before the buttons are created, or no checkbox is added.
    if (checkboxLabel != null) {
      this.checkbox = buttonBar.addCheckBox(checkboxLabel);
      mnemonicAssigner.addButton(this.checkbox);
    }

    // The single button posts option 2 and takes the cancel role, so it also serves as the
    // dialog's escape button.
    this.countdownButton = new OptionAction(this, okText, 2);
    // With a delay set, the button starts disabled; onOpened enables it when the timer fires.
    if (autoCloseSeconds > 0) {
      countdownButton.setEnabledByUser(false);
    }

    return createButton(this.countdownButton, ButtonRole.CANCEL, buttonBar, null);
  }

  @Override
  protected void onOpened() {
    super.onOpened();

    if (autoCloseSeconds == 0) {
      return;
    }

    // The delay is in milliseconds, so 3 seconds becomes 3000. The dialog may already be closed by
    // then, so a disposed dialog is left alone.
    UiThread.timerExec(autoCloseSeconds * 1000, () -> {
      if (isDisposed()) {
        return;
      }

      countdownButton.setEnabledByUser(true);
    });
  }

  @Override
  protected void onCancel() {
    // Cancel follows the same path as pressing the button.
    countdownButton.performWithoutWidget();
  }

  @Override
  protected void dispose(int returnCode) {
    if (checkbox != null) {
      // Read before super.dispose, while the checkbox widget still exists.
      checkboxSelected = checkbox.getSelection();
    }

    super.dispose(returnCode);
  }

  public void setOkText(@NotNull String labelOkButton) {
    this.okText = labelOkButton;
  }

  public void setCheckboxLabel(@NotNull String checkboxLabel) {
    this.checkboxLabel = checkboxLabel;
  }

  public boolean isCheckboxSelected() {
    // Throws when no checkbox was created, so it only works after createButtons ran with a label
    // set.
    if (this.checkbox == null) {
      throw new RegistrationException("no checkbox defined");
    }

    return this.checkboxSelected;
  }

  public void setAutoCloseSeconds(int autoCloseSeconds) {
    // Only positive values are accepted; zero, the default, means no delay.
    Assertions.check(autoCloseSeconds > 0);
    this.autoCloseSeconds = autoCloseSeconds;
  }
}
