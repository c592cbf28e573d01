/*
 * Asks for a username and password for an SVN repository. It can be prefilled from earlier
 * credentials and can show a previous failure. createContent builds and prefills the fields and
 * registers the username check, and focusFirstControl then focuses whichever field still needs
 * input. On OK, onAffirmation builds new credentials for the realm and closes at once, or, when
 * the password is to be stored, closes only after the password store reports success.
 * getCredentials reads the result afterwards.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Login dialog for SVN repositories.
 */
public final class SvnLoginDialog extends ValidatedDialog implements EditorChecker {

  private final SvnUrl repository;
  @Nullable
  private final String errorMessage;
  private final String realm;
  private final Hunk authenticator;

  private final AppContext2 factory;

  private TextEntryField usernameField;
  private TrimmedTextField passwordField;
  private CheckboxField storePasswordBox;

  private SvnPasswordCredential credentials;

  public SvnLoginDialog(
      @NotNull SvnUrl repository,
      @Nullable String errorMessage,
      String url,
      @Nullable SvnPasswordCredential credentials,
      @Nullable Hunk authenticator,
      AppContext2 factory,
      @NotNull DialogParent parent
  ) {
    super(
        2160,
        "Login to SVN repository",
        "Provide the credentials for authenticating to the SVN repository " + repository.toString() + ".",
        parent
    );

    this.repository = repository;
    this.errorMessage = errorMessage;
    // The realm comes from the url argument, not from repository, which is used only in the shown
    // texts.
    this.realm = url;
    this.credentials = credentials;
    this.authenticator = authenticator;
    this.factory = factory;

    setSettings(DialogDefaults.get());
    affirmativeAction().setName("Login");
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    // Only the username field is checked here, and it fails when getTextOrNull() is null, so OK stays
    // blocked until a username is entered.
    if (editor == usernameField) {
      if (usernameField.getTextOrNull() == null) {
        throw new ValidationException2();
      }
    }
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite) {
    // A previous failure is shown as the dialog detail, naming the repository and the error text.
    if (errorMessage != null) {
      setDetail("Authentication to the SVN repository '" //$NON-NLS-1$
          + repository + "' failed with error: " + errorMessage //$NON-NLS-1$
      );
    }

    final Composite panel = WidgetFactory.createOutlinedComposite(composite);

    usernameField = TextEntryField.createSingleLine("Username", panel);
    usernameField.setVisibleLength(15);
    passwordField = new TrimmedTextField("Password", panel);
    passwordField.setVisibleLength(15);
    storePasswordBox = new CheckboxField("Store password", panel);

    if (credentials != null) {
      // Prefilling sets the username, the password and the store checkbox from the given
      // credentials.
      applyCredentials(credentials);
    }

    // After prefilling, an empty username falls back to the system user name.
    if (usernameField.getTextOrNull() == null) {
      usernameField.setValue(SystemProps.userName);
    }

    // Registering this dialog as the checker is what makes checkEditor run for the username field.
    getLog().registerCheckingEditor(usernameField, this);

    usernameField.applyStyle(layout);
    passwordField.applyStyle(layout);
    storePasswordBox.applyStyle(layout);

    GridLayoutHelper h = GridLayoutHelper.createGrid(panel);
    h.addColumnScaled();
    h.addColumnPadding();
    h.addColumnGrow();
    h.addRowFixed();
    h.addColumnFixed();
    h.addRowFixed();
    h.addColumnFixed();
    h.addRowFixed();

    h.placeItem(usernameField, 0, 0);
    h.placeItem(passwordField, 2, 0);
    h.placeEntry(storePasswordBox, 4, 2);

    return panel;
  }

  @Override
  protected void focusFirstControl() {
    // When a username is already present, whether from the credentials or from the system user
    // name, focus goes straight to the password field.
    if (usernameField.getTextOrNull() == null) {
      usernameField.focus();
    } else {
      passwordField.focus();
    }
  }

  @Override
  protected void onAffirmation() {
    final String username = usernameField.getRequiredText();
    final String password = passwordField.getRequiredText();

    // A fresh credential object replaces any that was passed in. Username and password are set
    // before the branch, so both paths close with them filled.
    this.credentials = SvnPasswordCredential.createWithRealm(factory, realm);
    credentials.setUsername(username);
    CredentialStore store = credentials.getPassword();
    store.setPassword(password);
    // Without storing, the dialog closes immediately.
    if (!storePasswordBox.isChecked()) {
      super.onAffirmation();
      return;
    }
    // With storing, closing waits for onSuccess, and if the store never calls it the dialog stays
    // open. The qualified SvnLoginDialog.super is needed because inside the anonymous ChangeSink a
    // plain super would refer to its own superclass.
    store.requestPassword(authenticator, new ChangeSink() {
      @Override
      public void onSuccess() {
        SvnLoginDialog.super.onAffirmation();
      }
    });
  }

  @NotNull
  public SvnPasswordCredential getCredentials() {
    // Before OK, this returns the credentials the constructor received, which may be null.
    return this.credentials;
  }

  private void applyCredentials(@NotNull SvnPasswordCredential credentials) {
    usernameField.setValue(credentials.getUsername());

    CredentialStore store = credentials.getPassword();
    passwordField.setValue(store.getPassword());
    // The store checkbox starts checked exactly when the existing password store reports itself
    // locked.
    storePasswordBox.setChecked(store.isLocked());
  }
}
