/*
 * Dialog that obtains a GitHub API token either through OAuth, where the user pastes a code shown
 * in the browser, or from an account name and password. The constructor derives the server
 * configuration and the authorize URL. createContent builds both input groups and registers this
 * class as their checker. onAffirmation disables the buttons and hands the chosen input to
 * TokenExchangeTask or CredentialsTokenTask on the executor. Those tasks read this dialog's
 * package fields and, on success, store the token in tokenSink and call completeAffirmation.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class GenerateTokenDialog extends ValidatedDialog implements EditorChecker {

	/**
	 * Settings the credentials path builds its client from; the OAuth path uses serverInfo
	 * instead.
	 */
	final GitHubSettings serverRequest;
	/**
	 * Receives the token once a background task succeeds.
	 */
	final GitHubPanel tokenSink;
	final Cancellable connectionSettings;
	final HttpProxySettings httpFactory;
	final CredentialStore proxySettings;
	/**
	 * Runs the token tasks so network calls stay off the UI thread.
	 */
	private final TaskContext executor;
	final FingerprintStore tokenLogger;
	/**
	 * True when no root URL is set or OAuth credentials exist; it decides whether the browser
	 * opens and which radio starts selected.
	 */
	private final boolean oauthAvailable;
	final DialogParent dialogParent;
	private RadioButtonField oauthRadio;
	TextEntryField codeField;
	private TextEntryField accountField;
	TrimmedTextField passwordField;
	private final String authUrl;
	/**
	 * Configuration derived in the constructor from the root URL and read by TokenExchangeTask.
	 */
	GitHubConfig serverInfo;
	static final Logger2 LOG = LoggerFactory.getLogger("norterex.github");

	public GenerateTokenDialog(@NotNull GitHubSettings serverRequest, @NotNull GitHubPanel tokenSink, @NotNull HttpProxySettings httpFactory, @NotNull CredentialStore proxySettings, @NotNull Cancellable connectionSettings, @NotNull TaskContext executor, @NotNull FingerprintStore tokenLogger, @NotNull DialogParent progressMonitor) {
		super(268437616, "Generate a new API token for GitHub", "Authenticate at GitHub using OAuth or by providing your credentials.", progressMonitor);
		if (serverRequest == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (tokenSink == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (httpFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (proxySettings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (connectionSettings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (executor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else if (tokenLogger == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		} else if (progressMonitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		} else {
			// Without a root URL the default HTTPS configuration is used. With one, the API
			// location is resolved under it at api/v3, and the remaining configuration values are
			// left null.
			RemoteLocation rootUrl = serverRequest.getRootUrl();
			if (rootUrl == null) {
				this.serverInfo = GitHubConfig.createDefault(Protocol.HTTPS);
			} else {
				RemoteLocation apiUrl = RemoteLocation.withPath(rootUrl, UnixPath.fromString("api/v3"));
				this.serverInfo = GitHubConfig.create(rootUrl, apiUrl, (File) null, (String) null, (String) null, Protocol.HTTPS);
			}

			// The authorize URL is computed once here and reused by onOpened and by the Link
			// field.
			this.authUrl = GitHubAuthenticator.buildAuthorizeUrl(this.serverInfo);
			this.serverRequest = serverRequest;
			this.tokenSink = tokenSink;
			this.connectionSettings = connectionSettings;
			this.httpFactory = httpFactory;
			this.proxySettings = proxySettings;
			this.executor = executor;
			this.tokenLogger = tokenLogger;
			// A custom root allows OAuth only when GitHubConfig.hasOAuthCredentials() returns
			// true; the default server always allows it.
			this.oauthAvailable = rootUrl == null || GitHubConfig.hasOAuthCredentials();
			this.dialogParent = progressMonitor;
			this.setTitle("Generate API Token");
			this.affirmativeAction().setName("Authenticate");
		}
	}

	@Override
	public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
		if (editor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			// Only the fields of the selected method are checked. With OAuth selected, account and
			// password are never rejected; otherwise the code is never rejected.
			if (this.oauthRadio.isSelected()) {
				// getTextOrNull is checked against null here, so the code counts as missing only when
				// it returns null.
				if (editor == this.codeField && this.codeField.getTextOrNull() == null) {
					throw new ValidationException2("Please enter the code");
				}
			} else if (editor == this.accountField) {
				if (this.accountField.getTextOrNull() == null) {
					throw new ValidationException2("Please enter your account (login).");
				}
			} else if (editor == this.passwordField && TextUtils.isNullOrEmpty(this.passwordField.getValue())) {
				throw new ValidationException2("Please enter your password.");
			}

		}
	}

	@Override
	protected void onOpened() {
		super.onOpened();
		// The browser is opened only when OAuth is available; the Link field still shows the URL
		// for manual use.
		if (this.oauthAvailable) {
			BrowserLauncher.openUrl(this.authUrl);
		}

	}

	@Override
	protected void onAffirmation() {
		if (this.oauthRadio.isSelected()) {
			// Input is read before the buttons are disabled. The cursor and both buttons stay
			// changed until the task's UI step resets them, which blocks a second request or a
			// cancel mid-run.
			String authCode = this.codeField.getRequiredText();
			Shell shell = this.getShell();
			shell.setCursor(UiThread.getSystemCursor(1));
			this.affirmativeAction().setEnabledByUser(false);
			this.cancelAction().setEnabledByUser(false);
			// super.onAffirmation is not called here, so the dialog stays open while the request
			// runs and closes only through completeAffirmation.
			this.executor.execute(new TokenExchangeTask(this, authCode, shell));
		} else {
			String account = this.accountField.getRequiredText();
			// A null password becomes an empty string; checkEditor rejects empty values.
			String passwd = TextUtils.nullToEmpty(this.passwordField.getValue());
			Shell shell = this.getShell();
			shell.setCursor(UiThread.getSystemCursor(1));
			this.affirmativeAction().setEnabledByUser(false);
			this.cancelAction().setEnabledByUser(false);
			this.executor.execute(new CredentialsTokenTask(this, account, passwd, shell));
		}

	}

	// Closes the dialog through the base implementation once a token has been obtained.
	void completeAffirmation() {
		super.onAffirmation();
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			Composite content = WidgetFactory.createOutlinedComposite(parent);
			SelectionGroup group = new SelectionGroup();
			this.oauthRadio = new RadioButtonField("Authenticate using OAuth (recommended)", group, content);
			this.codeField = new TextEntryField("Code", false, content);
			TextEntryField linkField = new TextEntryField("Link", false, content);
			// The link is read-only and holds the authorize URL so the user can open it by hand.
			linkField.setEditable(false);
			linkField.setValue(this.authUrl);
			RadioButtonField passwordRadio = new RadioButtonField("Authenticate with your GitHub account and password", group, content);
			this.accountField = TextEntryField.createSingleLine("Account", content);
			this.passwordField = new TrimmedTextField("Password", content);
			this.oauthRadio.applyStyle(this.layout);
			this.codeField.applyStyle(this.layout);
			linkField.applyStyle(this.layout);
			passwordRadio.applyStyle(this.layout);
			this.accountField.applyStyle(this.layout);
			this.passwordField.applyStyle(this.layout);
			// Registering this dialog as checker for every editor routes their validation through
			// checkEditor.
			CheckingEditorRegistry registry = this.getLog();
			registry.registerCheckingEditor(this.oauthRadio, this);
			registry.registerCheckingEditor(this.codeField, this);
			registry.registerCheckingEditor(passwordRadio, this);
			registry.registerCheckingEditor(this.accountField, this);
			registry.registerCheckingEditor(this.passwordField, this);
			// Each radio drives the enablement of its own fields: code and link follow oauthRadio,
			// account and password follow passwordRadio.
			EnablementRule.forSources(this.oauthRadio, EnablementRule.forField(this.codeField), EnablementRule.forField(linkField));
			EnablementRule.forSources(passwordRadio, EnablementRule.forField(this.accountField), EnablementRule.forField(this.passwordField));
			// The initial method follows oauthAvailable; without OAuth the password radio is
			// selected and the password field gets focus.
			this.oauthRadio.setSelected(this.oauthAvailable);
			if (this.oauthAvailable) {
				this.oauthRadio.onSelected();
			} else {
				passwordRadio.onSelected();
				this.passwordField.focus();
			}

			GridLayoutHelper layout = GridLayoutHelper.createGrid(content);
			layout.addColumnSpacing();
			layout.addColumnScaled();
			layout.addColumnPadding();
			layout.addColumnGrow();
			// Radio rows span four columns starting at column 0, while the fields beneath them are
			// placed at column 1, indenting them under their radio.
			layout.placeSpan(this.oauthRadio.getControl(), layout.addRowFixed(), 0, 1, 4);
			layout.addColumnFixed();
			layout.placeItem(this.codeField, layout.addRowFixed(), 1);
			layout.addColumnFixed();
			String hint = "Your browser should have opened automatically, let you authenticate with your preferred account at GitHub and grant access to " + AppLocations.getSecondaryPath() + ". If this didn't happen, manually open following link:";
			// The hint label wraps at a width of 400 times the DPI factor of the content
			// composite.
			layout.place(TextControls.createWrappedLabel(hint, UiThread.getEventQueue().getSmallFont(), 400 * DpiUtil.getDpiFactor(content), content), layout.addRowFixed(), 3);
			layout.addColumnFixed();
			layout.placeItem(linkField, layout.addRowFixed(), 1);
			layout.addSectionGapRow();
			layout.placeSpan(passwordRadio.getControl(), layout.addRowFixed(), 0, 1, 4);
			layout.addColumnFixed();
			layout.placeItem(this.accountField, layout.addRowFixed(), 1);
			layout.addColumnFixed();
			layout.placeItem(this.passwordField, layout.addRowFixed(), 1);
			layout.addSectionGapRow();
			if (content == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return content;
			}
		}
	}
}
