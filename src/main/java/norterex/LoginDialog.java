/*
 * Collects a user name and password into a BugtrackerCredentials object and can optionally have
 * the password stored. The form shows an editable user name field, or a read-only one when
 * savedUserName is already set. It also has a password field and a "Store password" checkbox.
 * Editable fields are registered so that checkEditor decides validity. On confirmation the values
 * are written into the credentials. When storing is requested, closing is handed to
 * requestPassword with a LoginAcceptAction, and completeAffirmation finishes without validating
 * again.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginDialog extends ValidatedDialog
  implements EditorChecker
{
  /**
   * The credentials' alias becomes initialUserName, which onOpened shows as the dialog detail.
   */
  public LoginDialog(@NotNull String host, @NotNull String displayName, boolean storePassword, @NotNull BugtrackerCredentials credentials, @Nullable Hunk passwordStore, @NotNull DialogParent parent)
  {
		super(67696, buildTitle(displayName), buildDescription(host), parent);

    if (host == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		if (displayName == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}
		if (credentials == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		}
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
		}
		this.storePassword = storePassword;
    this.credentials = credentials;
    this.passwordStore = passwordStore;
    initialUserName = credentials.getAlias();

    setTitle("Login to " + host);
    affirmativeAction().setName("Login");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite)
  {
    if (composite == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		Composite content = WidgetFactory.createOutlinedComposite(composite);

		// savedUserName is assigned only in onAffirmation, so the read-only variant appears only
		// if content is built after a confirmation.
		if (savedUserName != null) {
			userNameTextField = ReadOnlyTextField.createReadOnlyTextWithValue("User Name", savedUserName, content);
    } else {
			userNameEditor = TextEntryField.createSingleLine("User Name", content);
    }
		passwordField = new TrimmedTextField("Password", content);
    storePasswordCheckbox = new CheckboxField("Store password", content);
    storePasswordCheckbox.setChecked(storePassword);

    CheckingEditorRegistry registry = getLog();

    // Only the editable user name and the password are validated; the read-only field and the
    // checkbox never block confirmation.
    if (userNameEditor != null) {
			registry.registerCheckingEditor(userNameEditor, this);
		}
		registry.registerCheckingEditor(passwordField, this);

    if (userNameEditor != null) {
			userNameEditor.applyStyle(layout);
		}
		passwordField.applyStyle(layout);
    storePasswordCheckbox.applyStyle(layout);

    GridLayoutHelper layout = GridLayoutHelper.createGrid(content);
    layout.addColumnScaled();
    layout.addColumnPadding();
    layout.addColumnGrow();

    layout.addRowFixed();
    layout.addColumnFixed();
    layout.addRowFixed();
    layout.addColumnFixed();
    layout.addRowFixed();

    layout.placeItem(userNameEditor != null ? userNameEditor : userNameTextField, 0, 0);
    layout.placeItem(passwordField, 2, 0);
    layout.place(storePasswordCheckbox.getControl(), 4, 2);

		if (content == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return content;
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2
  {
    if (editor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		// Every registered editor triggers the same full check. Either an enabled, empty user name
		// or an empty password makes the dialog invalid.
		if (userNameEditor != null) {
			if (userNameEditor.isEnabled() && userNameEditor.getTextOrNull() == null)
				throw new ValidationException2();
    }
		if (passwordField.getTextOrNull() == null) {
			throw new ValidationException2();
		}
  }

  @Override
  protected void focusFirstControl()
  {
    // Focus goes to the user name only when it is editable and still empty; otherwise it goes to
    // the password.
    if (userNameEditor != null ?
    userNameEditor.getTextOrNull() == null :
    false) {
			userNameEditor.focus();
    } else {
			passwordField.focus();
		}
	}

  @Override
  protected void onAffirmation()
  {
    if (!isValid()) {
			return;
		}
		// With a read-only user name the previously saved name is kept and written back unchanged.
		if (userNameEditor != null) {
			savedUserName = userNameEditor.getTextOrNull();
		}
		password = passwordField.getTextOrNull();

    credentials.setUsername(savedUserName);
    // Clearing the alias lets BugtrackerAuthentication.ensureCredentials reuse these credentials
    // later instead of prompting again.
    credentials.setAlias(null);

    CredentialStore credentialStore = credentials.getPassword();
    credentialStore.setPassword(password);

    // Unchecked means the dialog closes at once; checked means closing waits until the password
    // store request completes.
    if (!storePasswordCheckbox.isChecked()) {
			super.onAffirmation();
			return;
    }
		credentialStore.requestPassword(passwordStore, new LoginAcceptAction(this));
  }

  // Finishes the dialog once the password has been stored, without validating again.
  void completeAffirmation()
  {
    super.onAffirmation();
  }

  @Override
  protected void onOpened()
  {
    super.onOpened();

    if (initialUserName != null) {
			setDetail(initialUserName);
		}
	}

  private static String buildDescription(String s)
  {
    return "Provide the user name and password for authenticating to " + s + ".";
  }

  /**
   * A display name of Tracker yields the title Login to 'Tracker'.
   */
  private static String buildTitle(String s)
  {
    StringBuilder stringbuilder = new StringBuilder();
    stringbuilder.append("Login to '");
    stringbuilder.append(s);
    stringbuilder.append("'");
    return stringbuilder.toString();
  }

  /**
   * storePassword only seeds the checkbox's initial state; the checkbox's own value decides
   * whether the password is stored.
   */
  private final boolean storePassword;
  private final BugtrackerCredentials credentials;
  private final Hunk passwordStore;
  private TextEntryField userNameEditor;
  private FormField userNameTextField;
  private TrimmedTextField passwordField;
  private CheckboxField storePasswordCheckbox;
  private String savedUserName;
  private String password;
  private String initialUserName;
}
