/*
 * Provides the Bitbucket account settings panel: an OAuth refresh-token field, a button that
 * generates a token, and two checkboxes for SSH URLs and OAuth repository authentication.
 * createControl builds every widget, so it must run before any other method, because those methods
 * dereference the widget fields. The checkboxes move between the widgets and BitbucketSettings
 * through loadFromSettings and saveToSettings. The token is not saved there; instead
 * ensureAuthorized hands it to the credential store through LoginCallback2 and LoginCallbackDone,
 * which then run the caller's continuation. onToken sets tokenChanged, which LoginCallback2 reads
 * later to decide whether to reset the settings' session.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class BitbucketEditor implements EditorChecker, TokenCallback, HostingAccountPanel {
  private final HttpProxySettings session;
  private final CredentialStore connection;
  private final TaskContext authService;
  private final FingerprintStore callbacks;
  private final DialogParent context;
  TrimmedTextField tokenField;
  private Button refreshButton;
  private CheckboxField sshCheckbox;
  private CheckboxField oauthCheckbox;
  /**
   * Set by onToken and read by LoginCallback2. When true, storing the credentials also marks the
   * settings as API v2 and clears their session.
   */
  boolean tokenChanged;

  public BitbucketEditor(@NotNull final HttpProxySettings session, @NotNull final CredentialStore connection,
                         final TaskContext authService, final FingerprintStore callbacks,
                         @NotNull final DialogParent context) {
    this.session = session;
    this.connection = connection;
    this.authService = authService;
    this.callbacks = callbacks;
    this.context = context;
  }

  @Override
  public void checkEditor(@NotNull final CheckableEditor editor) throws ValidationException2 {
    // Rejects only the case where the field reports some text but getTextOrNull still returns
    // null. An empty field passes this check.
    if (!this.tokenField.hasNoText() && this.tokenField.getTextOrNull() == null) {
      throw new ValidationException2("Please enter an OAuth 'refresh' token.");
    }
  }

  public void loadFromSettings(@NotNull final BitbucketSettings settings) {
    // With usable credentials the field is reset to blank, and otherwise it is set to null. The
    // token itself is never read back from the settings.
    if (settings.hasUsableCredentials()) {
      this.tokenField.resetToBlank();
    } else {
      this.tokenField.setValue((String) null);
    }

    this.sshCheckbox.setChecked(settings.isUseSshUrl());
    this.oauthCheckbox.setChecked(settings.isUseOAuthRepositoryAuthentication());
  }

  @Override
  @NotNull
  public Control createControl(@NotNull final ItemGroup layout, @NotNull final Composite parent) {
    final Composite panel = WidgetFactory.createOutlinedComposite(parent);
    this.tokenField = new TrimmedTextField("Token", panel);
    this.tokenField.addTrimListener();
    // The action receives this editor and the shared services, so a generated token can come back
    // through onToken.
    this.refreshButton = ActionWidgets.createButton(
      new GenerateTokenAction(this, this.session, this.connection, this.authService, this.callbacks, this.context), panel);
    this.sshCheckbox = new CheckboxField("Use SSH instead of HTTPS to access repositories", panel);
    this.oauthCheckbox = new CheckboxField("Use OAuth token for repository authentication (instead of password)", panel);
    // The OAuth option starts checked, and loadFromSettings overrides it from the stored settings.
    this.oauthCheckbox.setChecked(true);
    // Ties the OAuth checkbox's enablement to the state of the SSH checkbox.
    EnablementRule.forSource(this.sshCheckbox, true,
                                  new ItemAction[] {EnablementRule.forField(this.oauthCheckbox)});
    final GridLayoutHelper layer = GridLayoutHelper.createGrid(panel);
    // Column 0 is sized from the given layout and is followed by a padding column and a growing
    // column. The token field sits in its own fixed-height row.
    layer.addColumnScaled(0, layout);
    layer.addColumnPadding();
    layer.addColumnGrow();
    layer.placeItem(this.tokenField, layer.addRowFixed(), 0);
    layer.addColumnFixed();
    layer.placeWithFlags(this.refreshButton, layer.addRowFixed(), 2, true, true, true, false);
    layer.addSectionGapRow();
    layer.placeEntrySpan(this.sshCheckbox, layer.addRowFixed(), 0, 1, 3);
    layer.addColumnFixed();
    layer.placeEntrySpan(this.oauthCheckbox, layer.addRowFixed(), 0, 1, 3);
    return panel;
  }

  @Override
  public void setFilter(@NotNull final MnemonicAssigner assigner) {
    this.tokenField.applyStyle(assigner);
    assigner.addButton(this.refreshButton);
    this.sshCheckbox.applyStyle(assigner);
    this.oauthCheckbox.applyStyle(assigner);
  }

  /**
   * Validation comes first: a failed check becomes a UserException anchored on the token field
   * with a hint about 'Request Token', and nothing is saved.
   */
  public void validateAndSave(@NotNull final BitbucketSettings settings) throws UserException {
    try {
      this.checkEditor(this.tokenField);
    } catch (ValidationException2 e) {
      throw new UserException(this.tokenField, e.getMessage(),
                              "Please enter an OAuth \'refresh\' token or use \'Request Token\' to generate a token.");
    }

    this.saveToSettings(settings);
  }

  /**
   * Writes only the two checkbox states. The token reaches the credentials through
   * ensureAuthorized instead.
   */
  public void saveToSettings(@NotNull final BitbucketSettings settings) {
    settings.setUseSshUrl(this.sshCheckbox.isChecked());
    settings.setUseOAuthRepositoryAuthentication(this.oauthCheckbox.isChecked());
  }

  public void ensureAuthorized(final BitbucketSettings settings, final Hunk hook, final Runnable runnable) {
    // With an empty token field the continuation runs at once and no credentials are touched.
    if (this.tokenField.hasNoText()) {
      runnable.run();
    } else {
      // Otherwise the refreshed credentials store a password for the hook. On success,
      // LoginCallback2 copies the field's value into them and finally runs the continuation.
      final CredentialStore creds = settings.getRefreshedCredentials();
      creds.storePassword(hook, new LoginCallback2(this, settings, creds, hook, runnable));
    }

  }

  @Override
  public void setListener(@NotNull final CheckingEditorRegistry registry) {
    registry.registerCheckingEditor(this.tokenField, this);
  }

  @Override
  public void onToken(final String token) {
    this.tokenField.setValue(token);
    this.tokenChanged = true;
  }

  /**
   * The Configuration-typed overrides below cast to BitbucketSettings, so any other settings type
   * fails with a ClassCastException.
   */
  @Override
  public void openAccount(final Configuration settings, final Hunk hook, final Runnable runnable) {
    this.ensureAuthorized((BitbucketSettings) settings, hook, runnable);
  }

  @Override
  public void delete(@NotNull final Configuration revision) {
    this.loadFromSettings((BitbucketSettings) revision);
  }

  @Override
  public void edit(@NotNull final Configuration settings) {
    this.saveToSettings((BitbucketSettings) settings);
  }

  @Override
  public void authenticate(@NotNull final Configuration revision) throws UserException {
    this.validateAndSave((BitbucketSettings) revision);
  }
}
