package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Account editor of a Codebase-like hosting service: the domain (only for a service with own
 * domains), the user name and the password, guided by the service's help texts. A stored password
 * is shown as blank; an empty password field keeps it.
 */
final class CodebaseAccountPanel implements EditorChecker, HostingAccountPanel
{
  private final CodebaseHelpTexts helpTexts;
  private TextEntryField domainField;
  private TextEntryField userNameField;
  TrimmedTextField passwordField;
  private Link registerLink;

  CodebaseAccountPanel(@NotNull CodebaseHelpTexts helpTexts)
  {
    this.helpTexts = helpTexts;
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2
  {
    if (editor == this.domainField && this.domainField.getTextOrNull() == null) {
      throw new ValidationException2(this.helpTexts.domainHint);
    }
    if (editor == this.userNameField && this.userNameField.getTextOrNull() == null) {
      throw new ValidationException2(this.helpTexts.userNameHint);
    }
  }

  @Override
  @NotNull
  public Control createControl(@NotNull ItemGroup group, @NotNull Composite composite)
  {
    Composite panel = WidgetFactory.createOutlinedComposite(composite);

    if (this.helpTexts.domainSuffix != null) {
      this.domainField = new TextEntryField("Domain", false, panel);
    }
    this.userNameField = new TextEntryField("User Name", false, panel);
    this.passwordField = new TrimmedTextField("Password", panel);
    this.passwordField.addTrimListener();
    this.registerLink = WidgetFactory.createLink("<a href=\"dummy\">" + this.helpTexts.registerHint + "</a>", event -> BrowserLauncher.openUrl(this.helpTexts.homepageUrl), panel);

    int dpiFactor = DpiUtil.getDpiFactor(panel);

    GridLayoutHelper h = GridLayoutHelper.createGrid(panel);
    h.addColumnScaled(0, group);
    h.addColumnPadding();
    h.addColumnGrow();

    if (this.domainField != null) {
      // The domain is entered without the service's suffix, e.g. "acme" for acme.beanstalkapp.com.
      h.addColumnPadding();
      h.addColumnScaled();
      int row = h.addRowFixed();
      h.placeItem(this.domainField, row, 0);
      h.place(TextControls.createWrappedLabel("." + this.helpTexts.domainSuffix, UiThread.getEventQueue().getDefaultFont(), 200 * dpiFactor, panel), row, 4);
      h.addRowFixedGap();
    }

    h.placeItemSpan(this.userNameField, h.addRowFixed(), 0, 1, this.domainField != null ? 3 : 1);
    h.addRowFixedGap();
    h.placeItemSpan(this.passwordField, h.addRowFixed(), 0, 1, this.domainField != null ? 3 : 1);
    h.addRowFixedGap();
    h.place(TextControls.createWrappedLabel(this.helpTexts.loginHint, UiThread.getEventQueue().getDefaultFont(), 400 * dpiFactor, panel), h.addRowFixed(), 2);
    h.addRowFixedGap();
    h.place(this.registerLink, h.addRowFixed(), 2);

    return panel;
  }

  @Override
  public void setFilter(@NotNull MnemonicAssigner assigner)
  {
    if (this.domainField != null) {
      this.domainField.applyStyle(assigner);
    }
    this.userNameField.applyStyle(assigner);
    this.passwordField.applyStyle(assigner);
  }

  @Override
  public void setListener(@NotNull CheckingEditorRegistry registry)
  {
    if (this.domainField != null) {
      registry.registerCheckingEditor(this.domainField, this);
    }
    registry.registerCheckingEditor(this.userNameField, this);
  }

  /**
   * Loads the account into the fields.
   */
  @Override
  public void delete(@NotNull Configuration configuration)
  {
    CodebaseSettings settings = (CodebaseSettings)configuration;
    if (this.domainField != null) {
      this.domainField.setValue(settings.getDomain());
    }
    this.userNameField.setValue(settings.getUserName());
    if (settings.hasPassword()) {
      this.passwordField.resetToBlank();
    }
    else {
      this.passwordField.setValue(null);
    }
  }

  /**
   * Saves the fields into the account; the password is stored by openAccount.
   */
  @Override
  public void edit(@NotNull Configuration configuration)
  {
    CodebaseSettings settings = (CodebaseSettings)configuration;
    settings.setDomain(this.domainField != null ? this.domainField.getTextOrNull() : null);
    settings.setUserName(this.userNameField.getTextOrNull());
  }

  @Override
  public void authenticate(@NotNull Configuration configuration) throws UserException
  {
    CodebaseSettings settings = (CodebaseSettings)configuration;
    try {
      if (this.domainField != null) {
        checkEditor(this.domainField);
      }
      checkEditor(this.userNameField);
    }
    catch (ValidationException2 ex) {
      throw new UserException(this.domainField != null && this.domainField.getTextOrNull() == null ? this.domainField : this.userNameField, ex.getMessage(), this.helpTexts.loginHint);
    }

    if (this.passwordField.getValue() == null && !settings.hasPassword()) {
      throw new UserException(this.passwordField, this.helpTexts.passwordHint, this.helpTexts.passwordHelp);
    }

    edit(settings);
  }

  /**
   * With an empty password field the stored password stays and the runnable runs at once;
   * otherwise it runs once the entered password is stored.
   */
  @Override
  public void openAccount(Configuration configuration, @Nullable Hunk hunk, Runnable runnable)
  {
    if (this.passwordField.hasNoText()) {
      runnable.run();
      return;
    }

    CredentialStore store = configuration.getConnection();
    store.storePassword(hunk, new ChangeSink() {
      @Override
      public void onSuccess()
      {
        store.setPassword(passwordField.getValue());
        store.requestPassword(hunk, new ChangeSink() {
          @Override
          public void onSuccess()
          {
            runnable.run();
          }
        });
      }
    });
  }
}
