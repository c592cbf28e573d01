/*
 * Edits a GitLab account. createControl builds the widgets, populate copies stored GitLabSettings
 * into them, checkEditor and validateAndSave check the input, and saveTo writes it back.
 * verifyThen stores the entered token and an optional certificate password through a chain of
 * callbacks, then runs the caller's Runnable. createControl must run first, because the other
 * methods dereference the fields it creates. customServerCheckbox exists only when saas is false;
 * the server URL and certificate fields exist only when, in addition, license.isCancelled()
 * returns true.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

final class GitLabAccountPanel
  implements EditorChecker, HostingAccountPanel, TokenCallback2
{
  /**
   * When true, createControl leaves out the sign-up link and the custom-server section and shows a
   * note pointing to the Preferences instead.
   */
  private final boolean saas;
  /**
   * Only isCancelled() is consulted: a false result disables the custom-server checkbox and leaves
   * the server panel empty.
   */
  private final Cancellable license;
  private final HttpProxySettings context;
  private final CredentialStore connector;
  private final TaskContext repoFactory;
  private final FingerprintStore resolver;
  private final DialogParent dialogParent;
  /**
   * Created by createServerPanel. Whenever it is non-null, certificateField and
   * certificatePasswordField are non-null too, because all three are created in that same call
   * after its early return.
   */
  private TextEntryField serverUrlField;
  /**
   * Package-visible because PrivateKeyCheckCallback reads its value when storing the token.
   */
  TrimmedTextField tokenField;
  private Button generateTokenButton;
  /**
   * Read by CustomServerState for the expanded state; null when saas is true.
   */
  CheckboxField customServerCheckbox;
  private FilePathField certificateField;
  /**
   * Read by the certificate callbacks to get the password they store.
   */
  TrimmedTextField certificatePasswordField;
  private CheckboxField sshCheckbox;
  private CheckboxField oauthCheckbox;

  public GitLabAccountPanel(boolean saas, @NotNull Cancellable license, @NotNull HttpProxySettings context, @NotNull CredentialStore connector, @NotNull TaskContext repoFactory, @NotNull FingerprintStore resolver, @NotNull DialogParent passwordStore)
  {
    this.saas = saas;
    this.license = license;
    this.context = context;
    this.connector = connector;
    this.repoFactory = repoFactory;
    this.resolver = resolver;
    this.dialogParent = passwordStore;
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2
  {
    // A blank token field passes with no further checks. Otherwise the token must be non-null and
    // pass GitLabProvider.isUnreservedName.
    if (editor == this.tokenField)
    {
      if (this.tokenField.hasNoText())
        return;
      String token = this.tokenField.getTextOrNull();
      if (token == null)
        throw new ValidationException2("Please enter a Personal Access Token for your GitLab account.");
      if (!GitLabProvider.isUnreservedName(token)) {
        throw new ValidationException2("The entered token contains invalid characters. Are you sure to have entered the correct token?");
      }
    }

    // The remaining checks apply only while a custom server is chosen. A token check also falls
    // through to this point but matches neither branch below.
    if ((this.customServerCheckbox == null) || (!this.customServerCheckbox.isChecked())) return;

    if (editor == this.serverUrlField)
    {
      String url = this.serverUrlField.getTextOrNull();

      if (url == null) {
        throw new ValidationException2("Please enter the root URL for the GitLab server.");
      }
      RemoteLocation location = RemoteLocation.parse(url);

      String scheme = location.getScheme();

      // Because of operator precedence, this rejects either a scheme other than http or https, or
      // a URL with no host. For example, an ftp URL fails on the scheme, and a bare https scheme
      // fails on the host.
      if ((!"http".equals(scheme)) && (!"https".equals(scheme)) || (location.getHost(false) == null)) {
        throw new ValidationException2("The entered URL is invalid - it should look like https://server");
      }
    }
    else if ((this.certificateField != null) && (editor == this.certificateField.getField()))
    {
      // If no file is chosen, the check passes; a path that is not an existing regular file, such
      // as a directory, is rejected.
      File file = this.certificateField.getFile();

      if ((file != null) && (!file.isFile()))
        throw new ValidationException2("Please specify the private key file.");
    }
  }

  public void populate(@NotNull GitLabSettings settings)
  {
    // populate never copies a stored token into the field: the field is reset to blank when
    // credentials exist, and cleared otherwise.
    if (settings.hasCredentials())
      this.tokenField.resetToBlank();
    else {
      this.tokenField.setValue(null);
    }

    this.sshCheckbox.setChecked(settings.isUseSshUrl());
    this.oauthCheckbox.setChecked(settings.isUseOAuthRepositoryAuthentication());

    RemoteLocation rootUrl = settings.getRootUrl();

    // If there is no custom-server section or no stored root URL, the checkbox is unchecked and
    // the server fields are left untouched.
    if ((this.customServerCheckbox == null) || (rootUrl == null) || (this.serverUrlField == null))
    {
      if (this.customServerCheckbox != null) {
        this.customServerCheckbox.setChecked(false);
      }
      updateTokenButton();

      return;
    }

    this.customServerCheckbox.setChecked(true);
    // Called after the box is checked, so the generate button becomes disabled to match.
    updateTokenButton();

    this.serverUrlField.setValue(rootUrl.toString());

    File file = settings.getSslClientCertificate();
    this.certificateField.setFile(file);

    // The certificate password field is reset to blank only when a certificate file is set and its
    // password store is locked or enabled; otherwise the field is cleared.
    CredentialStore store = file != null ? settings.getSslClientCertificatePassword() : null;

    if ((store != null) && ((store.isLocked()) || (store.isEnabled())))
      this.certificatePasswordField.resetToBlank();
    else
      this.certificatePasswordField.setValue(null);
  }

  @Override
  @NotNull
  public Control createControl(@NotNull ItemGroup group, @NotNull Composite composite)
  {
    Composite panel = WidgetFactory.createOutlinedComposite(composite);

    this.tokenField = new TrimmedTextField("Token", panel);
    this.tokenField.addTrimListener();
    // The action is given this panel, whose accept() puts a token into the token field.
    this.generateTokenButton = ActionWidgets.createButton(new GitLabGenerateTokenAction(this, this.context, this.connector, this.repoFactory, this.resolver, this.dialogParent), panel);

    Link link = null;

    if (!this.saas) {
      link = WidgetFactory.createLink("<a href=\"dummy\">Create Account</a> at gitlab.com", event -> BrowserLauncher.openUrl("https://gitlab.com/users/sign_up"), panel);
    }

    this.sshCheckbox = new CheckboxField("Use SSH instead of HTTPS to access repositories", panel);
    this.oauthCheckbox = new CheckboxField("Use OAuth token for repository authentication (instead of password)", panel);

    // Starts checked; populate later overrides it from the settings.
    this.oauthCheckbox.setChecked(true);

    EnablementRule.forSource(this.sshCheckbox, true, EnablementRule.forField(this.oauthCheckbox));

    Control control = null;

    if (!this.saas) {
      LabelledDecorator source = new LabelledDecorator();

      this.customServerCheckbox = new CheckboxField("Use a custom GitLab server", source, panel);

      // createServerPanel applies the same isCancelled() test, so a disabled checkbox always comes
      // with an empty server panel.
      if (!this.license.isCancelled())
      {
        source.setLabelText("This option only is available for commercial licenses.");

        this.customServerCheckbox.setEnabled(false);
      }

      ResizingControlHolder holder = new CustomServerState(this);

      // Toggling resizes the shell for the new checked state and then re-evaluates whether token
      // generation is enabled.
      this.customServerCheckbox.addListener(event ->

      {
        holder.resizeShell(this.customServerCheckbox.isChecked());

        updateTokenButton();
      });

      control = createServerPanel(panel);

      holder.setControl(control);
    }

    int dpiFactor = DpiUtil.getDpiFactor(panel);

    GridLayoutHelper h = GridLayoutHelper.createGrid(panel);

    // Columns are appended as rows need them. Index 0 is scaled, 1 is padding and 2 grows, so
    // single controls go into column 2 and checkboxes span three columns starting at 0.
    h.addColumnScaled(0, group);
    h.addColumnPadding();
    h.addColumnGrow();

    h.placeItem(this.tokenField, h.addRowFixed(), 0);

    h.addColumnFixed();

    // Wrap widths scale with the DPI factor; a factor of 2, for example, turns 500 into 1000.
    h.place(TextControls.createWrappedLabel("The token may either be an autogenerated OAuth-token (use 'Generate Token' below) or a 'personal access token' which you can generate yourself in your GitLab account settings.", UiThread.getEventQueue().getDefaultFont(), 500 * dpiFactor, panel), h.addRowFixed(), 2);

    h.addColumnFixed();
    h.placeWithFlags(this.generateTokenButton, h.addRowFixed(), 2, true, true, true, false);

    if (link != null)
    {
      h.addSectionGapRow();
      h.place(link, h.addRowFixed(), 2);
    }

    h.addSectionGapRow();
    h.placeEntrySpan(this.sshCheckbox, h.addRowFixed(), 0, 1, 3);
    h.addColumnFixed();
    h.placeEntrySpan(this.oauthCheckbox, h.addRowFixed(), 0, 1, 3);

    // The else branch is reached only when saas is true, because customServerCheckbox is created
    // whenever saas is false and createServerPanel always returns a panel.
    if ((this.customServerCheckbox != null) && (control != null))
    {
      h.addSectionGapRow();
      h.placeEntrySpan(this.customServerCheckbox, h.addRowFixed(), 0, 1, 3);
      h.placeSpan(control, h.addRowScaled(), 0, 1, 3);
    }
    else
    {
      h.addSectionGapRow();
      h.place(TextControls.createWrappedLabel("Custom GitLab servers can be configured in the Preferences, later.", UiThread.getEventQueue().getDefaultFont(), 400 * dpiFactor, panel), h.addRowFixed(), 2);
    }

    updateTokenButton();

    return panel; }

  @Override
  public void setFilter(@NotNull MnemonicAssigner assigner) { this.tokenField.applyStyle(assigner);
    assigner.addButton(this.generateTokenButton);
    this.sshCheckbox.applyStyle(assigner);
    this.oauthCheckbox.applyStyle(assigner);

    if (this.customServerCheckbox != null) this.customServerCheckbox.applyStyle(assigner);

    if (this.serverUrlField != null) {
      this.serverUrlField.applyStyle(assigner);
      this.certificateField.applyStyle(assigner);
      this.certificatePasswordField.applyStyle(assigner);
    }
  }

  public void validateAndSave(@NotNull GitLabSettings settings) throws UserException
  {
    // The server URL is checked first, and checkEditor validates it only while the custom-server
    // box is checked. Either failure becomes a UserException with a hint, raised against
    // tokenField.
    if (this.serverUrlField != null) {
      try {
        checkEditor(this.serverUrlField);
      }
      catch (ValidationException2 ex) {
        throw new UserException(this.tokenField, ex.getMessage(), "Try https://gitlab.com or [http|https]://yourserver[:port].");
      }
    }

    try
    {
      checkEditor(this.tokenField);
    }
    catch (ValidationException2 ex) {
      throw new UserException(this.tokenField, ex.getMessage(), "Use a Personal Access Token from your GitLab account.");
    }

    // saveTo is reached only after both checks pass, so invalid input leaves the settings
    // unchanged.
    saveTo(settings);
  }

  public void saveTo(@NotNull GitLabSettings settings)
  {
    settings.setUseSshUrl(this.sshCheckbox.isChecked());
    settings.setUseOAuthRepositoryAuthentication(this.oauthCheckbox.isChecked());

    // The root URL is cleared unless a custom server is checked and its field exists;
    // getRequiredText is called only in that case.
    if ((this.customServerCheckbox == null) || (!this.customServerCheckbox.isChecked()) || (this.serverUrlField == null))
    {
      settings.setRootUrl((RemoteLocation)null);
    }
    else {
      settings.setRootUrl(RemoteLocation.parse(this.serverUrlField.getRequiredText()));
    }

    // The certificate file is written whenever the field exists, even while the custom-server box
    // is unchecked.
    if (this.certificateField != null)
      settings.setSslClientCertificate(this.certificateField.getFile());
  }

  public void verifyThen(GitLabSettings settings, Hunk hunk, Runnable runnable)
  {
    // With a blank token, only a non-blank certificate password needs storing. That path runs
    // CertificateCheckCallback and then CertificateRunCallback, which runs runnable.
    if (this.tokenField.hasNoText()) {
      if ((this.certificatePasswordField == null) || (this.certificatePasswordField.hasNoText()))
        runnable.run();
      else {
        CredentialStore store = settings.getSslClientCertificatePassword();

        store.storePassword(hunk, new CertificateCheckCallback(this, store, hunk, runnable));
      }
    }
    else
    {
      // With a token, the chain runs PrivateKeyCheckCallback, then CertificateValidationCallback,
      // and, if a certificate password was entered, CertificateLoadCallback and
      // CertificateDoneCallback. runnable runs only from a successful callback.
      CredentialStore store = settings.getPassword();

      store.storePassword(hunk, new PrivateKeyCheckCallback(this, store, hunk, runnable, settings));
    }
  }

  @Override
  public void setListener(@NotNull CheckingEditorRegistry registry)
  {
    registry.registerCheckingEditor(this.tokenField, this);

    // The server and certificate editors are registered only when the server section was built, so
    // checkEditor is consulted for them only in that case.
    if (this.serverUrlField != null) {
      registry.registerCheckingEditor(this.serverUrlField, this);

      registry.registerCheckingEditor(this.certificateField.getField(), this);
      registry.registerCheckingEditor(this.certificatePasswordField, this);
    }
  }

  @Override
  public void accept(String token) {
    this.tokenField.setValue(token);
  }

  private Control createServerPanel(Composite composite) {
    Composite panel = WidgetFactory.createOutlinedComposite(composite);

    // When isCancelled() returns false, the panel stays empty, and serverUrlField and both
    // certificate fields remain null.
    if (!this.license.isCancelled()) {
      return panel;
    }
    this.serverUrlField = new TextEntryField("Server URL", false, panel);

    Composite serverPanel = createCertificatePanel(panel);

    GridLayoutHelper h = GridLayoutHelper.createGrid(panel);

    h.addColumnSpacing();
    h.addColumnScaled();
    h.addColumnPadding();
    h.addColumnGrow();
    h.addColumnFixed();

    h.placeItem(this.serverUrlField, h.addRowFixed(), 1);

    h.addSectionGapRow();
    h.placeSpan(serverPanel, h.addRowFixed(), 1, 1, 3);

    return panel;
  }

  private Composite createCertificatePanel(Composite composite) {
    Composite panel = WidgetFactory.createOutlinedComposite(composite);

    String title = "Select Private Key File";

    this.certificateField = FilePathField.createTextField("Client Certificate", FileChooser.open(null, new FileExistenceValidator("Select Private Key File"), "Select Private Key File"), this.dialogParent, panel);

    this.certificatePasswordField = new TrimmedTextField("Certificate Password", panel);

    GridLayoutHelper h = GridLayoutHelper.createGrid(panel);

    h.addColumnSpacing();
    h.addColumnScaled();
    h.addColumnPadding();
    h.addColumnGrow();
    h.addColumnPadding();
    h.addColumnScaled();

    h.placeLabel("Optional SSL configuration", h.addRowFixed(), 0, 1, 6);

    h.addColumnFixed();

    int row = h.addRowFixed();

    // The path text goes into column 1, and the field's companion composite goes into column 5 on
    // the same row.
    h.placeItem(this.certificateField.getField(), row, 1);
    h.place(this.certificateField.getComposite(), row, 5);

    h.addColumnFixed();
    h.placeItemSpan(this.certificatePasswordField, h.addRowFixed(), 1, 1, 3);

    return panel;
  }

  /**
   * Token generation is disabled while a custom server is checked. Without the checkbox, as when
   * saas is true, the button keeps its initial state.
   */
  private void updateTokenButton() {
    if (this.customServerCheckbox != null)
      this.generateTokenButton.setEnabled(!this.customServerCheckbox.isChecked());
  }

  /**
   * These four interface methods cast the configuration to GitLabSettings, so any other type fails
   * with ClassCastException. They delegate as follows: openAccount to verifyThen, delete to
   * populate, edit to saveTo, and authenticate to validateAndSave.
   */
  @Override
  public void openAccount(Configuration settings, Hunk hunk, Runnable runnable)
  {
    verifyThen((GitLabSettings)settings, hunk, runnable);
  }

  @Override
  public void delete(@NotNull Configuration configuration) { populate((GitLabSettings)configuration); }

  @Override
  public void edit(@NotNull Configuration configuration)
  {
    saveTo((GitLabSettings)configuration);
  }

  @Override
  public void authenticate(@NotNull Configuration configuration) throws UserException {
    validateAndSave((GitLabSettings)configuration); }

}
