/*
 * Builds and drives the GitHub account form: a token field with a generate-token button, SSH and
 * OAuth checkboxes and, outside enterprise mode, an enterprise section with server URL and client
 * certificate. createControl must run before loadFrom, saveTo, setFilter or setListener, since
 * those dereference the widget fields it creates. loadFrom and saveTo move values between the
 * widgets and a GitHubSettings, and checkEditor enforces per-field rules. prepareAndRun and
 * startValidation both end in runWithCheck, which wraps the caller's action so typed credentials
 * are stored first. prepareAndRun may first ask the user to confirm a second github.com
 * configuration.
 */
package norterex;

import java.io.File;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

public final class GitHubPanel implements EditorChecker, HostingAccountPanel {

  private final boolean enterprise;
  private final HttpProxySettings provider;
  private final CredentialStore taskQueue;
  private final Cancellable license;
  private final Set configurations;
  private final TaskContext context;
  private final FingerprintStore factory;
  private final DialogParent owner;
  private final EncryptedDictionary defaults;

  /**
   * Hunk built from the owner and passed to the credential stores along the startValidation chain.
   */
  final Hunk monitor;
  /**
   * Package-visible because the credential callbacks read its value.
   */
  TrimmedTextField tokenField;
  private Button tokenButton;
  private TextEntryField serverUrlField;

  /**
   * Stays null when enterprise is true, since createControl only builds it otherwise; every use
   * tests for null.
   */
  CheckboxField enterpriseCheckBox;
  private FilePathField certificateField;
  /**
   * Null unless createEnterprisePanel built the full enterprise widgets.
   */
  TrimmedTextField certificatePasswordField;
  /**
   * Certificate-password store remembered by loadFrom when the loaded settings name a client
   * certificate. startValidation copies its password into fresh settings before validating.
   */
  CredentialStore pendingTask;

  private CheckboxField sshCheckBox;
  private CheckboxField oauthCheckBox;

  public GitHubPanel(boolean enterprise, @NotNull HttpProxySettings provider, @NotNull CredentialStore taskQueue, @NotNull EncryptedDictionary defaults, @NotNull Cancellable license, @NotNull Set configurations, @NotNull TaskContext context, @NotNull FingerprintStore factory, @NotNull DialogParent owner) {
    super();
    this.enterprise = enterprise;
    this.provider = provider;
    this.taskQueue = taskQueue;
    this.defaults = defaults;
    this.license = license;
    this.configurations = configurations;
    this.context = context;
    this.factory = factory;
    this.owner = owner;

    this.monitor = PasswordStoreUi.forParent(owner);
  }

  /**
   * Called per registered editor and throws on the first failing rule. The token rule always
   * applies, while the URL and certificate rules apply only while the enterprise box is ticked.
   * Example: box ticked and the certificate path names a directory, so isFile() is false and the
   * private-key error is thrown. An empty path gives a null file and passes.
   */
  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if (editor == tokenField) {
      // Fails only when the field reports text yet getTextOrNull yields null; a field with no text
      // passes.
      if (!tokenField.hasNoText() && tokenField.getTextOrNull() == null) {
        throw new ValidationException2("Please enter the API token.");
      }
    }

    if (enterpriseCheckBox != null && enterpriseCheckBox.isChecked()) {
      if (editor == serverUrlField) {
        if (serverUrlField.getTextOrNull() == null) {
          throw new ValidationException2("Please enter the root URL of your GitHub Enterprise server.");
        }
      } else if (certificateField != null && editor == certificateField.getField()) {
        File file = certificateField.getFile();
        if (file != null && !file.isFile()) {
          throw new ValidationException2("Please specify the private key file.");
        }
      }
    }
  }

  /**
   * Fills the widgets from settings. A non-null root URL marks an enterprise configuration: the
   * box is ticked and the URL and certificate are filled. Without one, pendingTask is cleared and
   * the box unticked.
   */
  public void loadFrom(@NotNull GitHubSettings settings) {
    if (settings.hasValidPassword()) {
      tokenField.resetToBlank();
    } else {
      tokenField.setValue(null);
    }

    sshCheckBox.setChecked(settings.isUseSshUrl());
    oauthCheckBox.setChecked(settings.isUseOAuthRepositoryAuthentication());

    RemoteLocation url = settings.getRootUrl();
    // serverUrlField is null when the license test skipped the enterprise widgets, so a root URL
    // alone does not tick the box then; certificateField and certificatePasswordField exist
    // whenever it is set.
    if (enterpriseCheckBox != null && url != null && serverUrlField != null) {
      enterpriseCheckBox.setChecked(true);
      serverUrlField.setValue(url.toString());

      File file = settings.getClientCertificate();
      certificateField.setFile(file);
      pendingTask = file != null ? settings.getClientCertificatePassword() : null;

      if (pendingTask == null || (!pendingTask.isLocked() && !pendingTask.isEnabled())) {
        certificatePasswordField.setValue(null);
      } else {
        certificatePasswordField.resetToBlank();
      }
    } else {
      pendingTask = null;

      if (enterpriseCheckBox != null) {
        enterpriseCheckBox.setChecked(false);
      }
    }
  }

  /**
   * Creates every widget and lays them out in a grid. In enterprise mode neither the sign-up link
   * nor the enterprise checkbox is built, and a note pointing to the Preferences is shown instead.
   */
  @NotNull
  @Override
  public Control createControl(@NotNull ItemGroup group, @NotNull Composite composite) {
    Composite panel = WidgetFactory.createOutlinedComposite(composite);

    tokenField = new TrimmedTextField("Token", panel);
    tokenField.addTrimListener();

    tokenButton = ActionWidgets.createButton(new GitHubGenerateTokenAction(this, provider, taskQueue, license, context, factory, owner), panel);

    Link link;
    if (enterprise) {
      link = null;
    } else {
      link = WidgetFactory.createLink("<a href=\"dummy\">Create Account</a> at github.com", new SignupListener(this), panel);
    }

    sshCheckBox = new CheckboxField("Use SSH instead of HTTPS to access repositories", panel);

    oauthCheckBox = new CheckboxField("Use OAuth token for repository authentication (instead of password)", panel);
    oauthCheckBox.setChecked(true);

    EnablementRule.forSource(sshCheckBox, true, EnablementRule.forField(oauthCheckBox));

    Control control;
    if (enterprise) {
      control = null;
    } else {
      LabelledDecorator enterpriseGroup = new LabelledDecorator();
      enterpriseCheckBox = new CheckboxField("Use a GitHub Enterprise instance", enterpriseGroup, panel);
      // When license.isCancelled() returns false, the checkbox is disabled with an explanatory
      // label; createEnterprisePanel makes the same test and leaves its panel empty.
      if (!license.isCancelled()) {
        enterpriseGroup.setLabelText("This option only is available for commercial licenses.");
        enterpriseCheckBox.setEnabled(false);
      }

      // The holder shows or hides the enterprise section, and the listener resizes it each time
      // the checkbox changes.
      ResizingControlHolder holder = new EnterpriseCheck(this);
      enterpriseCheckBox.addListener(new EnterpriseEditorListener(this, holder));

      control = createEnterprisePanel(panel);
      holder.setControl(control);
    }

    // Scales the help labels' wrapping widths, e.g. 500 × 2 = 1000 at a factor of 2.
    int dpiFactor = DpiUtil.getDpiFactor(panel);

    // Columns and rows are added as items are placed, so column indices refer only to the columns
    // added so far.
    GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);

    grid.addColumnScaled(0, group);

    grid.addColumnPadding();
    grid.addColumnGrow();
    grid.placeItem(tokenField, grid.addRowFixed(), 0);

    grid.addColumnFixed();
    grid.place(TextControls.createWrappedLabel("The (API) token is a special auto-generated credential which " + AppLocations.getSecondaryPath() + " will use to authenticate at GitHub. It adds another layer of security, as you can easily revoke access by removing the token from the GitHub front-end.", UiThread.getEventQueue().getSmallFont(), 500 * dpiFactor, panel), grid.addRowFixed(), 2);

    grid.addColumnFixed();
    grid.placeWithFlags(tokenButton, grid.addRowFixed(), 2, true, true, true, false);

    if (link != null) {
      grid.addSectionGapRow();
      grid.place(link, grid.addRowFixed(), 2);
    }

    grid.addSectionGapRow();
    grid.placeEntrySpan(sshCheckBox, grid.addRowFixed(), 0, 1, 3);

    grid.addColumnFixed();
    grid.placeEntrySpan(oauthCheckBox, grid.addRowFixed(), 0, 1, 3);

    // Both are non-null exactly when enterprise is false, so the else branch covers enterprise
    // mode.
    if (enterpriseCheckBox != null && control != null) {
      grid.addSectionGapRow();
      grid.placeEntrySpan(enterpriseCheckBox, grid.addRowFixed(), 0, 1, 3);
      grid.placeSpan(control, grid.addRowScaled(), 0, 1, 3);
    } else {
      grid.addSectionGapRow();
      grid.place(TextControls.createWrappedLabel("GitHub Enterprise instances can be configured in the Preferences, later.", UiThread.getEventQueue().getSmallFont(), 400 * dpiFactor, panel), grid.addRowFixed(), 2);
    }

    return panel;
  }

  /**
   * serverUrlField serves as the marker that all three enterprise widgets exist, since
   * createEnterprisePanel creates them together.
   */
  @Override
  public void setFilter(@NotNull MnemonicAssigner assigner) {
    tokenField.applyStyle(assigner);
    assigner.addButton(tokenButton);

    sshCheckBox.applyStyle(assigner);
    oauthCheckBox.applyStyle(assigner);

    if (enterpriseCheckBox != null) {
      enterpriseCheckBox.applyStyle(assigner);
    }

    if (serverUrlField != null) {
      serverUrlField.applyStyle(assigner);
      certificateField.applyStyle(assigner);
      certificatePasswordField.applyStyle(assigner);
    }
  }

  /**
   * Wraps a token failure in a UserException that names the field, then writes the values into
   * the settings.
   */
  public void validate(@NotNull GitHubSettings settings) throws UserException {
    try {
      checkEditor(tokenField);
    } catch (ValidationException2 e) {
      throw new UserException(tokenField, e.getMessage(), "Enter the API token for " + AppLocations.getSecondaryPath() + " to access GitHub.");
    }

    // Settings are written only after the token check has passed.
    saveTo(settings);
  }

  /**
   * Writes widget state into settings. The API URL is derived from the root URL via
   * toEnterpriseUrl. With the box unticked or absent, both are cleared, which
   * confirmDuplicateAndRun treats as a github.com configuration.
   */
  public void saveTo(@NotNull GitHubSettings settings) {
    settings.setUseSshUrl(sshCheckBox.isChecked());
    settings.setUseOAuthRepositoryAuthentication(oauthCheckBox.isChecked());

    RemoteLocation url;
    if (enterpriseCheckBox != null && enterpriseCheckBox.isChecked() && serverUrlField != null) {
      url = RemoteLocation.parse(serverUrlField.getRawText());
      settings.setRootUrl(url);
      settings.setApiUrl(GitHubSettings.toEnterpriseUrl(url));
    } else {
      settings.setRootUrl(null);
      settings.setApiUrl(null);
    }

    // The certificate is written whenever the field exists, even with the enterprise box unticked.
    if (certificateField != null) {
      settings.setClientCertificate(certificateField.getFile());
    }
  }

  /**
   * Entry point with the duplicate-configuration prompt enabled.
   */
  public void prepareAndRun(GitHubSettings settings, Hunk hunk, Runnable runnable) {
    runWithCheck(settings, hunk, runnable, true);
  }

  /**
   * Registers this panel as checker, so checkEditor runs on edits; the enterprise fields are
   * registered only when built.
   */
  @Override
  public void setListener(@NotNull CheckingEditorRegistry registry) {
    registry.registerCheckingEditor(tokenField, this);

    if (serverUrlField != null) {
      registry.registerCheckingEditor(serverUrlField, this);
      registry.registerCheckingEditor(certificateField.getField(), this);
      registry.registerCheckingEditor(certificatePasswordField, this);
    }
  }

  /**
   * Validates into a fresh GitHubSettings built from defaults, leaving existing configurations
   * untouched. With a pending certificate store, ConfigurationCheckCallback first copies its
   * password. Either way, ValidateRunnable then runs the credential chain without the duplicate
   * prompt and finally submits the settings to the callback.
   */
  void startValidation(@NotNull TokenSubmitCallback callback) {
    GitHubSettings settings = new GitHubSettings(defaults);
    saveTo(settings);

    Runnable runnable = new ValidateRunnable(this, settings, callback);
    if (pendingTask != null) {
      pendingTask.storePassword(monitor, new ConfigurationCheckCallback(this, settings, runnable));
    } else {
      runnable.run();
    }
  }

  /**
   * Does nothing once the token field's control is disposed, so late callers cannot touch a closed
   * form.
   */
  public void setToken(String token) {
    if (tokenField.getControl().isDisposed()) {
      return;
    }

    tokenField.setValue(token);
  }

  /**
   * Wraps runnable so entered credentials are stored before it runs; check decides whether the
   * duplicate-configuration prompt may come first.
   */
  final void runWithCheck(GitHubSettings settings, Hunk hunk, Runnable runnable, boolean check) {
    Runnable wrapped = new ConnectionCheckRunnable(this, runnable, settings, hunk);
    if (check) {
      confirmDuplicateAndRun(settings, wrapped);
    } else {
      wrapped.run();
    }
  }

  /**
   * Runs at once for settings with a root URL, and when no other GitHubSettings in configurations
   * has a null root URL; the settings object itself is skipped by identity. Otherwise it asks the
   * user and runs only on confirmation. Example: one existing github.com entry plus this new one
   * sets found to true, so the dialog appears.
   */
  private void confirmDuplicateAndRun(GitHubSettings settings, Runnable runnable) {
    if (settings.getRootUrl() != null)  {
      runnable.run();
      return;
    }

    // Look for another configuration that also targets github.com
    boolean found = false;
    for (Configuration other : (Set<Configuration>) configurations) {
      // noinspection ObjectEquality
      if (other != settings) {
        if (other instanceof GitHubSettings && ((GitHubSettings) other).getRootUrl() == null) {
          found = true;
        }
      }
    }

    if (!found) {
      runnable.run();
      return;
    }

    // The dialog opens asynchronously on the UI thread, so this method returns before the user
    // answers.
    UiThread.asyncExec(() -> {
      CheckboxDialog d = new CheckboxDialog(IconLabel.QUESTION, "Add Hosting Provider", "Do you really want to create another GitHub configuration?", "You are about to create another configuration for github.com what is usually causing problems with authentication.\n\nRefer to the [https://docs.example/doc/display/SG/GitHub+integration#GitHubintegration-multiple-accounts documentation] for details on this problem and how to configure your system properly for multiple GitHub accounts.", "Create", DialogStrings.getCancel(), false, null, owner);

      d.createButtons(new MarkupParser(false, false, false), new UrlMenuProvider());
      d.showAndRunOnConfirm(new ValidationDialogAction(this, runnable));
    });
  }

  /**
   * Returns an empty panel when license.isCancelled() is false, leaving serverUrlField,
   * certificateField and certificatePasswordField null; other methods test serverUrlField for this
   * case.
   */
  private Control createEnterprisePanel(Composite composite) {
    Composite panel = WidgetFactory.createOutlinedComposite(composite);
    if (!license.isCancelled()) {
      return panel;
    }

    serverUrlField = new TextEntryField("Server URL", false, panel);

    Composite certificatePanel = createCertificatePanel(panel);

    GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);

    grid.addColumnSpacing();
    grid.addColumnScaled();
    grid.addColumnPadding();
    grid.addColumnGrow();
    grid.addColumnFixed();

    grid.placeItem(serverUrlField, grid.addRowFixed(), 1);

    grid.addSectionGapRow();
    grid.placeSpan(certificatePanel, grid.addRowFixed(), 1, 1, 3);

    return panel;
  }

  private Composite createCertificatePanel(Composite composite) {
    Composite panel = WidgetFactory.createOutlinedComposite(composite);

    String title = "Select Private Key File";
    // The chooser's validator requires that the selected file exists.
    certificateField = FilePathField.createTextField("Client Certificate", FileChooser.open(null, new FileExistenceValidator(title), title), owner, panel);

    certificatePasswordField = new TrimmedTextField("Certificate Password", panel);

    GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);

    grid.addColumnSpacing();
    grid.addColumnScaled();
    grid.addColumnPadding();
    grid.addColumnGrow();
    grid.addColumnPadding();
    grid.addColumnScaled();
    grid.placeLabel("Optional SSL configuration", grid.addRowFixed(), 0, 1, 6);

    grid.addColumnFixed();
    int row = grid.addRowFixed();
    // The path text and its browse composite share one row, in columns 1 and 5.
    grid.placeItem(certificateField.getField(), row, 1);
    grid.place(certificateField.getComposite(), row, 5);

    grid.addColumnFixed();
    grid.placeItemSpan(certificatePasswordField, grid.addRowFixed(), 1, 1, 3);

    return panel;
  }

  /**
   * These interface methods cast to GitHubSettings, so any other Configuration type raises
   * ClassCastException. delete loads into the form, edit saves from it and authenticate validates.
   */
  @Override
  public void openAccount(Configuration repository, Hunk hunk, Runnable runnable) {
    prepareAndRun((GitHubSettings) repository, hunk, runnable);
  }

  @Override
  public void delete(@NotNull Configuration repository) {
    loadFrom((GitHubSettings) repository);
  }

  @Override
  public void edit(@NotNull Configuration repository) {
    saveTo((GitHubSettings) repository);
  }

  @Override
  public void authenticate(@NotNull Configuration repository) throws UserException {
    validate((GitHubSettings) repository);
  }
}
