/*
 * Modal form showing a user's password in a read-only text field with a single Close button, which
 * is the default button.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class PasswordDialog extends FormDialog {

  private final String password;
  private ReadOnlyTextField passwordField;

  public PasswordDialog(String user, String password, DialogParent parent) {
    super(268437616, parent);
    this.password = password;
    setTitle("Password for "+user);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite content = WidgetFactory.createOutlinedComposite(parent);
    passwordField = ReadOnlyTextField.createReadOnlyText("Password", content);
    // Width grows with the password at four columns per three characters, with integer division
    // and a minimum of 10. For example, 12 characters give 16 and 6 characters give 8, which is
    // raised to 10. The password must not be null.
    passwordField.setWidthInChars(Math.max(password.length() * 4 / 3, 10));
    passwordField.setText(password);

    GridLayoutHelper.applyItem(passwordField);

    return content;
  }

  @Override
  protected void focusFirstControl() {
    passwordField.focus();
  }

  @Override
  protected void populate(@NotNull ButtonBar buttons) {
    // Close is added with the CANCEL role and made the default, so it is the dialog's only button.
    setDefaultButton(buttons.addButton(new OptionAction(this, DialogStrings.getClose(), -1), ButtonRole.CANCEL));
  }

}
