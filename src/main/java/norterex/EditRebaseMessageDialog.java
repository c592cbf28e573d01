/*
 * Dialog for editing a rebase commit message. The text control comes from the TextOption and
 * receives the hint and initial message when the content is built. On affirmation the edited text
 * replaces the stored message. getMessage therefore returns the initial message until the user
 * confirms, and the edited one afterwards. Window state is kept in the settings under
 * "rebase.interactive.editMessage".
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class EditRebaseMessageDialog extends ValidatedDialog {
  private final TextOption messageProvider;
  private String message;
  private final String hint;

  public EditRebaseMessageDialog(@NotNull String message, @NotNull TextOption messageProvider, @NotNull String title, @NotNull String hint,
                                 @NotNull String details, @NotNull WindowStateProvider settings, @NotNull DialogParent parent) {
    // The superclass constructor already receives hint and details before the null checks below
    // run.
    super(268437616, hint, details, parent);
    if (message == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (messageProvider == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (title == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (hint == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else if (details == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    } else if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    } else {
      this.message = message;
      this.messageProvider = messageProvider;
      this.hint = hint;
      this.setTitle(title);
      this.setSettings("rebase.interactive.editMessage", 600, settings);
    }
  }

  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // The control is created first, and only then are the hint and message pushed into the
      // provider that now backs it.
      Control control = this.messageProvider.createCheckingControl(this.getLog(), (Settings)null, parent);
      this.messageProvider.setHint(hint);
      this.messageProvider.setMessage(this.message);
      if (control == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return control;
      }
    }
  }

  protected void onAffirmation() {
    // The text is read back before super.onAffirmation, so the message is already updated when the
    // dialog finishes.
    this.message = this.messageProvider.getMessage();
    super.onAffirmation();
  }

  public String getMessage() {
    return this.message;
  }
}
