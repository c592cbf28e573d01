/*
 * A DialogTask whose dialog is a LoginDialog built from the BugtrackerAuthentication's display
 * host, server id, trust store and window, together with the credentials to edit. The
 * store-password checkbox always starts checked. BugtrackerAuthentication.ensureCredentials runs
 * it and treats a null confirmed dialog as a cancellation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LoginTask extends DialogTask
{
  LoginTask(BugtrackerAuthentication outer, BugtrackerCredentials credentials)
  {
    super();
    this.outer = outer;
    this.credentials = credentials;
  }

  @NotNull
  protected LoginDialog createLoginDialog()
  {
    LoginDialog dialog = new LoginDialog(outer.displayHost, outer.serverId, true, credentials, outer.trustStore, outer.window);
		if (dialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return dialog;
  }

  @Override
  @NotNull
  protected BaseDialog createDialog()
  {
    // createDialog only forwards to createLoginDialog, so the task's dialog is always a
    // LoginDialog, which is what the cast in ensureCredentials relies on.
    LoginDialog dialog = createLoginDialog();

    if (dialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return dialog;
  }

  final BugtrackerCredentials credentials;
  final BugtrackerAuthentication outer;
}
