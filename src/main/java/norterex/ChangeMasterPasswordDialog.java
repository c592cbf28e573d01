/*
 * Dialog that either changes the master password, which needs the current one, or sets a new one
 * and drops all stored secrets. Radio-button changes reach updateControls through editorChanged.
 * updateControls enables the current-password field only while "change" is selected and the store
 * reports itself locked. checkEditor tests the new and retyped fields against the store's rules
 * and against each other. onAffirmation checks the current password and shakes the dialog when it
 * is wrong. Callers then read getCurrentPassword and getNewPassword; a null current password means
 * "set new".
 */
package norterex;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangeMasterPasswordDialog extends ValidatedDialog implements EditorListener, EditorChecker {
  /**
   * Shakes the dialog when the current password is rejected on OK.
   */
  private final DialogShaker helper = new DialogShaker(this);
  private final PasswordStore store;
  private RadioButtonField changeCheckbox;
  private TrimmedTextField currentPassword;
  private TrimmedTextField newPassword;
  private TrimmedTextField retypedPassword;
  private Control hintLabel;
  /**
   * Cached by the first updateControls call from store.isLocked(), so the store is asked only once
   * per dialog; null until then.
   */
  private Boolean masterPasswordStored;
  /**
   * Captured in onAffirmation; stays null when "set new" was selected.
   */
  private String currentPasswordValue;
  private String newPasswordValue;

  public ChangeMasterPasswordDialog(PasswordStore store, @NotNull DialogParent parent) {
    // The message is worked out from the store before any field is set, because the super
    // constructor needs it.
    super(268437616, "Change or reset the master password", getDialogMessage(store), VcsImages.getSafeIcon(), parent);
    if(parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      this.store = store;
      this.setTitle(PasswordStrings.getChangeMasterPasswordTitle());
    }
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if(editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Only the two new-password fields are checked. The radio button registered with this
      // checker passes through without checks.
      if(editor == this.newPassword || editor == this.retypedPassword) {
        String password = this.newPassword.getTextOrNull();

        try {
          // validatePassword signals an unacceptable password by throwing, and any such exception
          // becomes a validation message carrying its details.
          this.store.validatePassword(password);
        } catch (Exception e) {
          throw new ValidationException2("Password could not be verified. Details: " + e.getMessage());
        }

        String retyped = this.retypedPassword.getTextOrNull();
        if(!Objects.equals(password, retyped)) {
          // A retyped text shorter than the new one counts as still being typed. It throws a
          // ValidationException2 with no message instead of the mismatch text; for example, new
          // "abcd" and retyped "ab".
          if(retyped.length() < password.length()) {
            throw new ValidationException2();
          }

          throw new ValidationException2("The entered new passwords do not match.");
        }
      }

    }
  }

  @Override
  public void editorChanged(@NotNull CheckableEditor editor) {
    if(editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.updateControls();
    }
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    if(parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Composite composite = WidgetFactory.createOutlinedComposite(parent);
      SelectionGroup group = new SelectionGroup();
      this.changeCheckbox = new RadioButtonField("Change master password", group, composite);
      // "Change" starts selected, so the current-password field starts enabled whenever the store
      // reports a stored password.
      this.changeCheckbox.onSelected();
      RadioButtonField setNewCheckbox = new RadioButtonField("Set new master password", group, composite);
      this.currentPassword = new TrimmedTextField("Current Master Password", composite);
      this.hintLabel = TextControls.createWrappedLabel("When setting a new master password, all stored passwords and passphrases will be lost and need to be re-entered when required!", UiThread.getEventQueue().getSystemFont(), 400 * DpiUtil.getDpiFactor(composite), composite);
      // Starts disabled; updateControls enables the hint only while "set new" is selected.
      this.hintLabel.setEnabled(false);
      // Must run before registerEditors, which reads the newPassword and retypedPassword fields
      // this call creates.
      Control newPasswordPage = this.createNewPasswordPage(composite);
      this.changeCheckbox.addListener(this);
      setNewCheckbox.addListener(this);
      this.registerEditors(this.getLog());
      // Sets the initial enabled state once every control exists.
      this.updateControls();
      this.changeCheckbox.applyStyle(layout);
      setNewCheckbox.applyStyle(layout);
      this.currentPassword.applyStyle(layout);
      this.newPassword.applyStyle(layout);
      this.retypedPassword.applyStyle(layout);
      GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
      layout.addColumnSpacing();
      layout.addColumnScaled();
      layout.addColumnPadding();
      layout.addColumnGrow();
      layout.addRowFixed();
      layout.addColumnFixed();
      layout.addRowFixed();
      layout.addSectionGapRow();
      layout.addRowFixed();
      layout.addColumnFixed();
      layout.addRowFixed();
      layout.addSectionGapRow();
      layout.addRowFixed();
      layout.placeRefSpan(this.changeCheckbox, 0, 0, 1, 4);
      layout.placeItem(this.currentPassword, 2, 1);
      layout.placeRefSpan(setNewCheckbox, 4, 0, 1, 4);
      layout.placeSpan(this.hintLabel, 6, 1, 1, 3);
      layout.placeSpan(newPasswordPage, 8, 0, 1, 4);
      if(composite == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return composite;
      }
    }
  }

  @Override
  protected void focusFirstControl() {
    // The current-password field is disabled when "set new" is chosen or no password is stored, so
    // focus goes to the new password instead.
    if(this.currentPassword.isEnabled()) {
      this.currentPassword.focus();
    } else {
      this.newPassword.focus();
    }

  }

  @Override
  protected void onAffirmation() {
    // Capturing null here when "set new" is selected is what makes the action reset the store
    // rather than change it.
    this.currentPasswordValue = this.changeCheckbox.isSelected()?this.currentPassword.getTextOrNull():null;
    this.newPasswordValue = this.newPassword.getTextOrNull();
    // A wrong current password clears the field, refocuses it and shakes the dialog, so the dialog
    // stays open. Only a valid one reaches super.onAffirmation.
    if(!this.isCurrentPasswordValid()) {
      this.currentPassword.setValue((String)null);
      this.currentPassword.focus();
      this.helper.start();
    } else {
      super.onAffirmation();
    }

  }

  @Nullable
  public String getCurrentPassword() {
    return this.currentPasswordValue;
  }

  /**
   * Text captured on OK; null if the new field gave no text.
   */
  public String getNewPassword() {
    return this.newPasswordValue;
  }

  private Control createNewPasswordPage(Composite parent) {
    Composite composite = WidgetFactory.createOutlinedComposite(parent);
    this.newPassword = new TrimmedTextField("New Master Password", composite);
    this.retypedPassword = new TrimmedTextField("Retype New Master Password", composite);
    GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
    layout.addColumnScaled();
    layout.addColumnPadding();
    layout.addColumnGrow();
    layout.addRowFixed();
    layout.addColumnFixed();
    layout.addRowFixed();
    layout.placeItem(this.newPassword, 0, 0);
    layout.placeItem(this.retypedPassword, 2, 0);
    return composite;
  }

  private boolean isCurrentPasswordValid() {
    // A disabled field leaves nothing to verify, so the check passes.
    if(!this.currentPassword.isEnabled()) {
      return true;
    } else {
      String password = this.currentPassword.getTextOrNull();

      try {
        // Exceptions from checkPassword count as a wrong password instead of escaping the OK
        // handler.
        return this.store.checkPassword(password);
      } catch (Exception e) {
        return false;
      }
    }
  }

  private void registerEditors(CheckingEditorRegistry registry) {
    // changeCheckbox is registered as well, but checkEditor does not check it.
    registry.registerCheckingEditor(this.changeCheckbox, this);
    registry.registerCheckingEditor(this.newPassword, this);
    registry.registerCheckingEditor(this.retypedPassword, this);
  }

  private void updateControls() {
    if(this.masterPasswordStored == null) {
      try {
        // Errors while reading the lock state are treated as a stored password, so the
        // current-password field stays enabled and is still verified on OK.
        this.masterPasswordStored = Boolean.valueOf(this.store.isLocked());
      } catch (IOException e) {
        this.masterPasswordStored = Boolean.TRUE;
      } catch (GeneralSecurityException e) {
        this.masterPasswordStored = Boolean.TRUE;
      }
    }

    boolean selected = this.changeCheckbox.isSelected();
    // Example: "change" is selected but the store is unlocked. The field is then disabled, and
    // isCurrentPasswordValid passes without calling the store.
    this.currentPassword.setEnabled(selected && this.masterPasswordStored.booleanValue());
    this.hintLabel.setEnabled(!selected);
  }

  private static String getDialogMessage(PasswordStore store) {
    String prefix = "To change the master password, enter the current one.";
    // When empty passwords are allowed, the message says a blank new field removes the master
    // password; otherwise it asks for the new password twice.
    return supportsEmptyPassword(store)?"To change the master password, enter the current one. To go without a master password, leave the new field blank.":"To change the master password, enter the current one. Then enter the new master password two times.";
  }

  /**
   * Probes the store with an empty password. Since validatePassword rejects by throwing, a normal
   * return means blank passwords are allowed.
   */
  private static boolean supportsEmptyPassword(PasswordStore store) {
    try {
      store.validatePassword("");
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
