/*
 * Dialog for choosing a first master password or opting out of one. The "use" option enables the
 * password and confirm fields and the case hint. The opt-out option disables them and enables a
 * warning that mentions the given file. checkEditor requires a password and a matching retype.
 * onAffirmation records the password, or an empty string when opting out, for getEnteredPassword.
 * An optional message is added in a final row.
 */
package norterex;

import java.io.File;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SetMasterPasswordDialog extends ValidatedDialog implements EditorListener, EditorChecker {
  /**
   * Optional extra text shown in its own row below the options; null adds no row.
   */
  private final String message;
  /**
   * Passed into the warning text shown under the opt-out option.
   */
  private final File file;
  private TrimmedTextField passwordField;
  private TrimmedTextField confirmField;
  private RadioButtonField changeCheckbox;
  private RadioButtonField resetCheckbox;
  private Control hintLabel;
  private Control caseHintLabel;
  /**
   * Set in onAffirmation; an empty string means the user opted out of a master password.
   */
  private String enteredPassword;

  public SetMasterPasswordDialog(@Nullable String message, File file, @NotNull DialogParent parent) {
    super(67696, PasswordStrings.getMasterPasswordDescription(), PasswordStrings.getMasterPasswordInfo(), VcsImages.getSafeIcon(), parent);
    if(parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      this.message = message;
      this.file = file;
      this.setTitle(PasswordStrings.getMasterPasswordTitle());
    }
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if(editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // A missing password is rejected with a message that points to the opt-out option.
      if(editor == this.passwordField) {
        if(this.passwordField.getTextOrNull() == null) {
          throw new ValidationException2("Please enter a master password. To not use a master password, select the option \'" + PasswordStrings.getNoMasterPasswordLabel() + "\'.");
        }
      } else if(editor == this.confirmField) {
        String retyped = this.confirmField.getTextOrNull();
        if(retyped == null) {
          throw new ValidationException2("Please retype the master password to catch typos.");
        }

        String password = this.passwordField.getTextOrNull();
        // While the retype is shorter than the password, the user may still be typing, so the
        // field is marked invalid with no message. For example, password "secret" and retype
        // "sec".
        if(retyped.length() < password.length()) {
          throw new ValidationException2();
        }

        // A retype of equal or greater length that still differs gets the mismatch message.
        if(!Objects.equals(password, retyped)) {
          throw new ValidationException2("The entered passwords do not match.");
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
      // Switching to "use" moves focus into the password field so the user can type at once.
      if(this.changeCheckbox.isSelected()) {
        this.passwordField.focus();
      }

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
      this.changeCheckbox = new RadioButtonField(PasswordStrings.getUseMasterPasswordLabel(), group, composite);
      this.resetCheckbox = new RadioButtonField(PasswordStrings.getNoMasterPasswordLabel(), group, composite);
      this.passwordField = new TrimmedTextField(PasswordStrings.getMasterPasswordLabel(), composite);
      this.confirmField = new TrimmedTextField(PasswordStrings.getRetypeAgainLabel(), composite);
      // The DPI factor scales the wrap widths of the labels created below, for example 300 * 2 =
      // 600 at factor 2.
      int scale = DpiUtil.getDpiFactor(composite);
      this.caseHintLabel = TextControls.createWrappedLabel("This master password is case-sensitive and should contain lowercase and uppercase characters, digits and other characters. Longer passwords are in general more secure than shorter ones.", UiThread.getEventQueue().getSystemFont(), 300 * scale, composite);
      this.hintLabel = TextControls.createWrappedLabel(PasswordStrings.getNoMasterPasswordWarning(this.file), UiThread.getEventQueue().getSystemFont(), 400 * scale, composite);
      // "Use a master password" starts selected, so the fields and the case hint start enabled.
      this.changeCheckbox.onSelected();
      this.changeCheckbox.addListener(this);
      this.resetCheckbox.addListener(this);
      // resetCheckbox is registered here, and checkEditor lets it through unchecked.
      this.registerEditors(this.getLog());
      this.updateControls();
      this.changeCheckbox.applyStyle(layout);
      this.resetCheckbox.applyStyle(layout);
      this.passwordField.applyStyle(layout);
      this.confirmField.applyStyle(layout);
      GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
      layout.addColumnSpacing();
      layout.addColumnScaled();
      layout.addColumnPadding();
      layout.addColumnGrow();
      layout.addRowFixed();
      layout.addColumnFixed();
      layout.addRowFixed();
      layout.addColumnFixed();
      layout.addRowFixed();
      layout.addColumnFixed();
      layout.addRowFixed();
      layout.addSectionGapRow();
      layout.addRowFixed();
      layout.addColumnFixed();
      layout.addRowFixed();
      layout.placeRefSpan(this.changeCheckbox, 0, 0, 1, 4);
      layout.placeItem(this.passwordField, 2, 1);
      layout.placeItem(this.confirmField, 4, 1);
      layout.place(this.caseHintLabel, 6, 3);
      layout.placeRefSpan(this.resetCheckbox, 8, 0, 1, 4);
      layout.placeSpan(this.hintLabel, 10, 1, 1, 3);
      // The extra message goes below a gap in a new row spanning the full width; addRowFixed
      // returns that row's index for placement.
      if(this.message != null) {
        layout.addSectionGapRow();
        int row = layout.addRowFixed();
        Control label = TextControls.createWrappedLabel(this.message, UiThread.getEventQueue().getSystemFont(), 400 * scale, composite);
        layout.placeSpan(label, row, 0, 1, 4);
      }

      if(composite == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return composite;
      }
    }
  }

  @Override
  protected void focusFirstControl() {
    this.passwordField.focus();
  }

  @Override
  protected void onAffirmation() {
    // Opting out records the empty string rather than null, so getEnteredPassword can return it.
    this.enteredPassword = this.changeCheckbox.isSelected()?this.passwordField.getTextOrNull():"";
    super.onAffirmation();
  }

  @NotNull
  public String getEnteredPassword() {
    String password = this.enteredPassword;
    // Throws when read before OK, since only onAffirmation sets the value.
    if(password == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return password;
    }
  }

  private void registerEditors(CheckingEditorRegistry registry) {
    registry.registerCheckingEditor(this.resetCheckbox, this);
    registry.registerCheckingEditor(this.passwordField, this);
    registry.registerCheckingEditor(this.confirmField, this);
  }

  /**
   * Keeps both fields and the case hint in step with the "use" option, and the file warning in
   * step with the opposite choice.
   */
  private void updateControls() {
    boolean selected = this.changeCheckbox.isSelected();
    if(selected) {
      this.passwordField.setEnabled(true);
      this.confirmField.setEnabled(true);
    } else {
      this.confirmField.setEnabled(false);
      this.passwordField.setEnabled(false);
    }

    this.caseHintLabel.setEnabled(selected);
    this.hintLabel.setEnabled(!selected);
  }
}
