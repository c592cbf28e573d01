/*
 * Exchanges the OAuth code for an API token off the UI thread using the dialog's serverInfo, then
 * restores the dialog's cursor and buttons on its shell. On success the token goes to tokenSink
 * and the dialog closes. On an IOException its message is shown and the code field is focused.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

class TokenExchangeTask implements Runnable {

	final String authCode;
	final Shell shell;
	final GenerateTokenDialog dialog;

	TokenExchangeTask(GenerateTokenDialog dialog, String authCode, Shell shell) {
		this.dialog = dialog;
		this.authCode = authCode;
		this.shell = shell;
	}

	@Override
	public void run() {
		// One-element arrays carry the results into the UI lambda.
		String[] token = new String[1];
		String[] error = new String[1];

		try {
			token[0] = GitHubAuthenticator.requestAccessToken(this.authCode, this.dialog.serverInfo, this.dialog.tokenLogger, this.dialog.httpFactory, new HttpAuth(this.dialog.proxySettings, this.dialog.dialogParent), this.dialog.dialogParent);
		} catch (IOException e) {
			GenerateTokenDialog.LOG.error(e.getMessage(), e);
			error[0] = e.getMessage();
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
				this.dialog.codeField.focus();
			}

		}, this.shell);
	}
}
