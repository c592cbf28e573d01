/*
 * Dialog that gets a GitLab access token through a browser authorization flow. When the dialog
 * opens it launches the authorize URL in the browser and also shows the URL as read-only text to
 * copy. On confirm it checks the pasted token on a background task by asking GitLab for the
 * token's user. It then returns to the UI thread and either hands the token to the callback and
 * closes, or shows the error and keeps the dialog open.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class GitLabTokenPrompt extends ValidatedDialog {
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.gitlab");

	// Implicit-grant authorization: GitLab hands the token to the redirect page for the user to copy.
	private final String authorizeUrl = "https://gitlab.com/oauth/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=http%3A%2F%2Fauth.example%2Fgitlab-callback&response_type=token&state=none";

	private final TokenCallback2 tokenListener;
	private final HttpProxySettings gitContext;
	private final CredentialStore hostSettings;
	private final TaskContext taskRunner;
	private final FingerprintStore cancelHandler;
	private final DialogParent dialogParent;
	private TextEntryField tokenField;

	public GitLabTokenPrompt(@NotNull TokenCallback2 tokenListener, @NotNull HttpProxySettings gitContext, @NotNull CredentialStore hostSettings, @NotNull TaskContext taskRunner, @NotNull FingerprintStore cancelHandler, @NotNull DialogParent session) {
		super(268437616, "Enter the generated token", "Authenticate at GitLab and enter the generated token.", session);
		this.tokenListener = tokenListener;
		this.gitContext = gitContext;
		this.hostSettings = hostSettings;
		this.taskRunner = taskRunner;
		this.cancelHandler = cancelHandler;
		this.dialogParent = session;
		this.setTitle("Request Access Token");
	}

	@Override
	protected void onOpened() {
		super.onOpened();
		// The browser opens only after the base class has finished its open handling.
		BrowserLauncher.openUrl(this.authorizeUrl);
	}

	@Override
	protected void onAffirmation() {
		String token = this.tokenField.getRequiredText();
		Shell shell = this.getShell();
		// Both buttons are disabled until the check ends, so the dialog cannot be confirmed twice
		// or cancelled while a request is in flight.
		shell.setCursor(UiThread.getSystemCursor(1));
		this.affirmativeAction().setEnabledByUser(false);
		this.cancelAction().setEnabledByUser(false);
		// The network check runs on the task context, not the UI thread.
		this.taskRunner.execute(() -> {
			// One-element arrays let the lambda store results that the later UI callback reads.
			String[] tokens = new String[1];
			String[] errors = new String[1];

			try {
				if (false) throw (IOException) null;
				if (false) throw (JsonCancelledException) null;
				// Verify the token by querying the user it belongs to.
				GitLabConfig config = GitLabConfig.createForGitLabCom(Protocol.HTTPS);
				GitLabClient client = new GitLabClient(config, token, this.gitContext, new HttpAuth(this.hostSettings, this.dialogParent), this.cancelHandler, this.dialogParent);
				// The username is discarded; the call only has to succeed for the token to count
				// as valid.
				new ProjectLister(client).getUsername();
				tokens[0] = token;
			} catch (IOException | JsonCancelledException e) {
				LOG.error(e.getMessage(), e);
				errors[0] = e.getMessage();
			} catch (RuntimeException e) {
				LOG.error(e.getMessage(), e);
				errors[0] = e.getMessage();
			}

			// Skipped if the shell has been disposed; otherwise the cursor and buttons are
			// restored before acting on the result.
			UiThread.syncExecUnlessDisposed(() -> {
				shell.setCursor(null);
				this.affirmativeAction().setEnabledByUser(true);
				this.cancelAction().setEnabledByUser(true);
				if (tokens[0] != null) {
					// The token is passed to the listener before the base affirmation closes the
					// dialog.
					this.tokenListener.accept(tokens[0]);
					super.onAffirmation();
				} else if (errors[0] != null) {
					this.setMessage2(errors[0], true);
					this.tokenField.focus();
				}

			}, shell);
		});
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite composite) {
		Composite panel = WidgetFactory.createOutlinedComposite(composite);
		this.tokenField = new TextEntryField("Token", false, panel);
		this.tokenField.applyStyle(layout);
		TextAreaField linkField = new TextAreaField("Link", true, panel);
		linkField.applyStyle(layout);
		linkField.setEditable(false);
		linkField.setValue(this.authorizeUrl);
		// Only the width is scaled by the DPI factor; the height stays at 100.
		linkField.setPreferredSize(new Point(300 * DpiUtil.getDpiFactor(linkField.getLayoutControl()), 100));
		GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);
		grid.addColumnScaled();
		grid.addColumnPadding();
		grid.addColumnGrow();
		grid.placeItem(this.tokenField, grid.addRowFixed(), 0);
		grid.addColumnFixed();
		grid.placeSpan(TextControls.createWrappedLabel("Your browser should have opened automatically, let you authenticate with your preferred account at GitLab and grant access to " + AppLocations.getSecondaryPath() + ". If this didn't happen, manually open following link:", UiThread.getEventQueue().getSmallFont(), 400 * DpiUtil.getDpiFactor(panel), panel), grid.addRowFixed(), 0, 1, 3);
		grid.addColumnFixed();
		int row = grid.addRowFixed();
		grid.addRowScaled();
		grid.placeItemSpan(linkField, row, 0, 2, 1);
		return panel;
	}

}
