/*
 * Login dialog that asks for a password, plus a user name when none was given, and checks both
 * fields through the dialog's editor registry. On confirmation it writes the entered values into
 * the shared StoredCredentials entry. When the store-password box is ticked, closing waits for the
 * password store's ChangeSink success callback; otherwise the dialog closes at once.
 * HttpAuthenticator then reads the final values through getUserName and getPassword.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LoginPage extends ValidatedDialog implements EditorChecker {
  /**
   * Initial state of the store-password checkbox.
   */
  private final boolean storePassword;
  @NotNull
  private final StoredCredentials credentials;
  private final Hunk context;
  private final String remoteName;
  /**
   * createContent sets exactly one of userNameText and userNameInput, and uses the editable one
   * only when no user name was passed in.
   */
  private TextEntryField userNameText;
  private FormField userNameInput;
  private TrimmedTextField passwordField;
  private CheckboxField storeCheckbox;
  private String userName;
  private String password;

  public LoginPage(
      @NotNull String remoteName,
      @Nullable String userName,
      boolean usePermanent,
      @NotNull StoredCredentials credentials,
      @Nullable Hunk context,
      @NotNull DialogParent parent) {
    // The description asks for the user name only when none was passed in.
    super(
        67696,
        buildTitle(remoteName),
        describeRequest(userName == null),
        parent
    );

    this.remoteName = remoteName;
    this.userName = userName;
    this.storePassword = usePermanent;
    this.credentials = credentials;
    this.context = context;
    this.setTitle("Login");
    this.affirmativeAction().setName("Login");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Composite fields = WidgetFactory.createOutlinedComposite(parent);
      // A given user name is shown read-only; otherwise an editable field is prefilled with the
      // user part of the remote URL, which may be null.
      if (userName != null) {
        userNameInput = ReadOnlyTextField.createReadOnlyTextWithValue("User Name", userName, fields);
      } else {
        userNameText = TextEntryField.createSingleLine("User Name", fields);
        userNameText.setValue(getOwnerName(remoteName));
      }

      passwordField = new TrimmedTextField("Password", fields);
      passwordField.setVisibleLength(15);
      storeCheckbox = new CheckboxField("Store password", fields);
      storeCheckbox.setChecked(storePassword);
      CheckingEditorRegistry log = getLog();
      // This dialog is registered as the checker for the editable fields only, not for the
      // read-only name field.
      if (userNameText != null) {
        log.registerCheckingEditor(userNameText, this);
      }

      log.registerCheckingEditor(passwordField, this);
      if (userNameText != null) {
        userNameText.applyStyle(layout);
      }

      passwordField.applyStyle(layout);
      storeCheckbox.applyStyle(layout);
      GridLayoutHelper h = GridLayoutHelper.createGrid(fields);
      h.addColumnScaled();
      h.addColumnPadding();
      h.addColumnGrow();
      h.addRowFixed();
      h.addColumnFixed();
      h.addRowFixed();
      h.addColumnFixed();
      h.addRowFixed();
      h.placeItem(userNameText != null ? userNameText : userNameInput, 0, 0);
      h.placeItem(passwordField, 2, 0);
      h.place(storeCheckbox.getControl(), 4, 2);
      if (fields == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return fields;
      }
    }
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (userNameText != null && userNameText.isEnabled() && userNameText.getTextOrNull() == null) {
      throw new ValidationException2();
    } else if (passwordField.getTextOrNull() == null) {
      throw new ValidationException2();
    }
  }

  @Override
  protected void focusFirstControl() {
    // Focus goes to an empty editable name field first, otherwise to the password.
    if (userNameText != null && userNameText.getTextOrNull() == null) {
      userNameText.focus();
    } else {
      passwordField.focus();
    }

  }

  @Override
  protected void onAffirmation() {
    // Does nothing if validation fails, so the dialog stays open.
    if (isValid()) {
      if (userNameText != null) {
        // When the name was shown read-only, the passed-in userName is kept.
        userName = userNameText.getRequiredText();
      }

      password = passwordField.getRequiredText();
      credentials.setUserName(userName);
      // Remember is set true on every confirmation; the checkbox only decides whether
      // requestPassword runs before the dialog closes.
      credentials.setRemember(true);
      CredentialStore store = credentials.getPassword();
      store.setPassword(password);
      if (!storeCheckbox.isChecked()) {
        super.onAffirmation();
      } else {
        // The dialog closes only in onSuccess; without that callback it stays open.
        store.requestPassword(context, new ChangeSink() {
          @Override
          public void onSuccess() {
            LoginPage.super.onAffirmation();
          }
        });
      }
    }
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  @Nullable
  private static String getOwnerName(String remoteName) {
    return RemoteLocation.parse(remoteName).getUser();
  }

  private static String describeRequest(boolean includeUser) {
    return !includeUser ? "Provide the password for authenticating to the repository." : "Provide the user name and password for authenticating to the repository.";
  }

  /**
   * Example: remote origin gives Login to 'origin'.
   */
  private static String buildTitle(String remote) {
    StringBuilder sb = new StringBuilder();
    sb.append("Login to '");
    sb.append(remote);
    sb.append("'");
    return sb.toString();
  }
}
