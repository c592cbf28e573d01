/*
 * Base dialog that asks for the master password in one field; subclasses decide in isPasswordValid
 * whether the text is accepted. checkEditor runs that test while the user types. onAffirmation
 * repeats it on OK, then either clears the field and shakes the dialog or lets it close. An
 * optional tooltip appears as an info icon in the button bar.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class MasterPasswordPromptDialog
  extends OptionDialog
  implements EditorChecker
{
  /**
   * Shakes the dialog after a rejected OK.
   */
  private final DialogShaker helper = new DialogShaker(this);
  private final String tooltip;
  private TrimmedTextField passwordField;
  /**
   * Written on each OK press, even when the text is then rejected.
   */
  private String password;

  /**
   * Receives the current field text on every check and again in onAffirmation.
   */
  protected abstract boolean isPasswordValid(@NotNull String password);

  protected MasterPasswordPromptDialog(@Nullable String tooltip, @NotNull DialogParent parent)
  {
    super(67696, "Enter the master password", "A stored password or passphrase has been requested from the password store.", VcsImages.getSafeIcon(), parent);
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }

    this.tooltip = tooltip;
    setTitle(PasswordStrings.getPasswordsLabel());
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor)
    throws ValidationException2
  {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }

    // Only the password field is expected here, and Assertions.check guards that.
    Assertions.check(editor == this.passwordField);

    // A rejected password throws a ValidationException2 with no message, which marks the field
    // invalid.
    if (!isPasswordValid(this.passwordField.getTextOrNull()))
      throw new ValidationException2();
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent)
  {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }

    Composite container = WidgetFactory.createOutlinedComposite(parent);

    this.passwordField = new TrimmedTextField("Master Password", container);
    GridLayoutHelper.applyItem(this.passwordField);

    if (container == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }

    return container;
  }

  @Override
  protected void populate(@NotNull ButtonBar buttonBar)
  {
    if (buttonBar == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }

    super.populate(buttonBar);

    // Without a tooltip, no info icon is added.
    if (this.tooltip != null)
      buttonBar.addIconLabel(IconRegistry.getInfoSmallIcon()).setToolTipText(this.tooltip);
  }

  @Override
  protected void onAffirmation()
  {
    this.password = this.passwordField.getTextOrNull();

    // On rejection the dialog stays open with the field cleared, focused and shaken. Only an
    // accepted password reaches super.onAffirmation.
    if (!isPasswordValid(this.password)) {
      this.passwordField.setValue((String)null);
      this.passwordField.focus();
      this.helper.start();
    }
    else
    {
      super.onAffirmation();
    }
  }

  @NotNull
  public String getPassword()
  {
    String password = this.password;
    // Set only by onAffirmation, so this throws if read before OK.
    if (password == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }

    return password;
  }
}
