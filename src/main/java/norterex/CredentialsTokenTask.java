/*
 * Requests a GitHub API token from an account name and password off the UI thread, then reports
 * back to GenerateTokenDialog on its shell. The network step builds a client from the dialog's
 * settings and wraps it in a GitHubAuthenticator. The UI step restores the cursor and buttons that
 * onAffirmation changed, then either stores the token and closes the dialog or shows an error.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

class CredentialsTokenTask implements Runnable {

	final String username;
	final String password;
	final Shell shell;
	final GenerateTokenDialog dialog;

	CredentialsTokenTask(GenerateTokenDialog dialog, String username, String password, Shell shell) {
		this.dialog = dialog;
		this.username = username;
		this.password = password;
		this.shell = shell;
	}

	@Override
	public void run() {
		CodePrompter prompter = new CodePrompter(this.dialog.dialogParent);
		HttpAuth auth = new HttpAuth(this.dialog.proxySettings, this.dialog.dialogParent);
		// One-element arrays let the UI lambda read results assigned inside the try block, since
		// captured locals must be effectively final.
		String[] token = new String[1];
		String[] error = new String[1];

		try {
			if (false) throw (JsonCancelledException) null;
			if (false) throw (IOException) null;
			GitHubConfig config = GitHubConfiguration.createClient(this.dialog.serverRequest, this.dialog.connectionSettings);
			GitHubAuthenticator authenticator = new GitHubAuthenticator(config, prompter, this.dialog.httpFactory, auth, this.dialog.tokenLogger, this.dialog.dialogParent);
			// The URL is lowercased first, so an API URL containing GitHub.com in any letter case
			// takes obtainToken; any other host takes createToken.
			if (config.getApiUrl().toString().toLowerCase().contains("github.com")) {
				token[0] = authenticator.obtainToken(this.username, this.password);
			} else {
				token[0] = authenticator.createToken(this.username, this.password);
			}
		} catch (JsonCancelledException e) {
			GenerateTokenDialog.LOG.error(e.getMessage(), e);
			// A cancelled request leaves both token and error null, so the UI step only re-enables
			// the buttons and shows no message.
			error[0] = null;
		} catch (IOException | NorteRexException e) {
			GenerateTokenDialog.LOG.error(e.getMessage(), e);
			error[0] = "Failed to request token for \'" + this.username + "\': " + e.getMessage();
		}

		UiThread.syncExecUnlessDisposed(() -> {
			this.shell.setCursor(null);
			this.dialog.affirmativeAction().setEnabledByUser(true);
			this.dialog.cancelAction().setEnabledByUser(true);
			if (token[0] != null) {
				this.dialog.tokenSink.setToken(token[0]);
				this.dialog.completeAffirmation();
			} else if (error[0] != null) {
				this.dialog.setMessage2(error[0], true);
				this.dialog.passwordField.focus();
			}

		}, this.shell);
	}
}
