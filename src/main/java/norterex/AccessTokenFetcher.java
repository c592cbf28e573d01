/*
 * Exchanges a Bitbucket authorization code for a refresh token on a worker thread, then hands the
 * outcome back to the owning dialog on the UI thread. It first restores the cursor and buttons
 * that the dialog disabled before starting it. On success the token goes to the dialog's callback
 * and the dialog's inherited affirmation runs; on failure the error message is shown.
 */
package norterex;

import java.io.IOException;
import java.net.URL;

import org.eclipse.swt.widgets.Shell;

class AccessTokenFetcher implements Runnable {
    final String code;
    final Shell shell;
    final AuthCodeDialog dialog;

    AccessTokenFetcher(AuthCodeDialog dialog, String code, Shell shell) {
        this.dialog = dialog;
        this.code = code;
        this.shell = shell;
    }

    @Override
    public void run() {
        // One-element arrays let the lambda below read values assigned after it is built, since
        // captured locals must be effectively final.
        final String[] token = new String[1];
        final String[] errorMessage = new String[1];

        try {
            URL url = new URL("https://bitbucket.org/site/oauth2/access_token");
            Object refreshToken = BitbucketApi.requestOAuthToken(url, "grant_type=authorization_code&code=" + this.code, false, this.dialog.hostingProviders, this.dialog.requestFactory, new HttpAuth(this.dialog.tokenStore, this.dialog.dialogParent), this.dialog.dialogParent).get("refresh_token");
            // A missing or non-string "refresh_token" is turned into an IOException so it takes
            // the same error path as a failed request.
            if (refreshToken == null || !(refreshToken instanceof String)) {
                throw new IOException("Invalid refresh_token type: '" + (refreshToken == null ? null : refreshToken.getClass()) + "'");
            }

            token[0] = (String)refreshToken;
        } catch (IOException e) {
            AuthCodeDialog.LOG.error(e.getMessage(), e);
            errorMessage[0] = e.getMessage();
        }

        UiThread.syncExecUnlessDisposed(() -> {
            this.shell.setCursor(null);
            this.dialog.affirmativeAction().setEnabledByUser(true);
            this.dialog.cancelAction().setEnabledByUser(true);
            // If an IOException had a null message, neither branch runs: the buttons are
            // re-enabled but nothing is reported.
            if (token[0] != null) {
                this.dialog.callback.onToken(token[0]);
                this.dialog.superOnAffirmation();
            } else if (errorMessage[0] != null) {
                this.dialog.setMessage2(errorMessage[0], true);
                this.dialog.codeField.focus();
            }

        }, this.shell);
    }
}
