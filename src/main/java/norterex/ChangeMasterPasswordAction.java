/*
 * Menu action that changes, sets or resets the master password of a PasswordStore. executeAction
 * shows a warning when the store does not exist yet; otherwise it opens ChangeMasterPasswordDialog
 * with a ChangePasswordCallback. On confirmation that callback calls changeMasterPassword with the
 * dialog's values. changeMasterPassword updates the store and reports the outcome, or any error,
 * in an async dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeMasterPasswordAction extends UiAction {
  private static final Logger2 LOG = LoggerFactory.getLogger("sc.password.manager");
  private final PasswordStore store;
  private final DialogParent parent;

  public ChangeMasterPasswordAction(@NotNull PasswordStore store, @NotNull DialogParent parent) {
    if(store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if(parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      this.store = store;
      this.parent = parent;
      this.setName(PasswordStrings.getChangeMasterPasswordLabel());
      this.setToolTip(PasswordStrings.getChangeMasterPasswordHelp());
    }
  }

  @Override
  protected void executeAction() {
    // A store that does not exist has no password to change, so only a warning is shown and no
    // dialog opens.
    if(!this.store.exists()) {
      Dialogs.showWarningAsync(PasswordStrings.getChangeMasterPasswordTitle(), "Nothing to do.", "No password has been set yet.", false, this.parent);
    } else {
      ChangeMasterPasswordDialog dialog = new ChangeMasterPasswordDialog(this.store, this.parent);
      dialog.show(new ChangePasswordCallback(this, dialog));
    }

  }

  final void changeMasterPassword(@Nullable String oldPassword, String newPassword) {
    try {
      // A null old password means the dialog's "set new" option was chosen, so the store is reset
      // without checking an old password.
      if(oldPassword == null) {
        this.store.resetWithPassword(newPassword);
      } else {
        this.store.changePassword(oldPassword, newPassword);
      }
    } catch (Exception e) {
      LOG.error("error changing the master password", e);
      String message = e.getMessage();
      Dialogs.showMessageAsync(PasswordStrings.getChangeMasterPasswordTitle(), "An internal error occurred.", message != null?"Details: " + message:null, false, this.parent);
      // Returning here skips the outcome messages below, so the user sees only the error dialog.
      return;
    }

    // The messages depend on trimmed text. A non-blank new password reports a change. A blank new
    // password after a non-blank old one reports a reset to plain text. If both are blank, no
    // message is shown.
    if(TextUtils.trimToNull(newPassword) != null) {
      Dialogs.showWarningAsync(PasswordStrings.getChangeMasterPasswordTitle(), "The master password has been changed.", "Be sure to remember it, otherwise you won\'t be able to access your stored passwords anymore.", false, this.parent);
    } else if(TextUtils.trimToNull(oldPassword) != null) {
      Dialogs.showWarningAsync(PasswordStrings.getChangeMasterPasswordTitle(), "The master password has been reset.", "Passwords will be stored in plain text now.", false, this.parent);
    }

  }
}
