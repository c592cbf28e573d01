/*
 * Carries the host, the optional user name and the named-host flag from HttpAuthenticator into a
 * DialogTask, whose createDialog builds a LoginPage from the authenticator's credentials entry,
 * password-store UI and window.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LoginDialogTask extends DialogTask {
  final String remoteName;
  final String userName;
  /**
   * True for a non-empty host; LoginPage uses it as the initial state of its store-password
   * checkbox.
   */
  final boolean hasRemote;
  final HttpAuthenticator authenticator;

  LoginDialogTask(HttpAuthenticator authenticator, String remoteName, String userName, boolean hasRemote) {
    super();
    this.authenticator = authenticator;
    this.remoteName = remoteName;
    this.userName = userName;
    this.hasRemote = hasRemote;
  }

  @NotNull
  protected LoginPage createLoginPage() {
    LoginPage dialog = new LoginPage(
        remoteName, userName, hasRemote, authenticator.credentials, authenticator.repository,
        authenticator.window
    );

    assert dialog != null;
    return dialog;
  }

  @Override
  @NotNull
  protected BaseDialog createDialog() {
    LoginPage dialog = createLoginPage();
    assert dialog != null;
    return dialog;
  }
}
