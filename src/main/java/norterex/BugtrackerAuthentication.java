/*
 * Supplies login credentials, client certificates and server-certificate trust decisions for one
 * server, identified by serverId, backed by a BugtrackerSettings store. Each lookup first reuses a
 * stored entry when it is complete and has no alias set. Otherwise it runs a dialog task and
 * writes the result back to the store. Prompting happens only when a DialogParent window was
 * given. Without one, missing credentials cancel, a missing session yields null, an unmatched
 * fingerprint is rejected and errors are dropped.
 */
package norterex;

import java.io.File;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BugtrackerAuthentication
{
  /**
   * window may be null, which turns every prompting path into a cancel, null or false result;
   * hostname feeds both host and displayHost.
   */
  public BugtrackerAuthentication(@NotNull String serverId, @NotNull String hostname, @NotNull BugtrackerSettings store, @NotNull File keyFile, boolean promptAllowed, @Nullable DialogParent window)
  {
    if (serverId == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		if (hostname == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}
		if (store == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		}
		if (keyFile == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		}
		host = hostname;
    this.store = store;
    this.keyFile = keyFile;
    this.promptAllowed = promptAllowed;
    displayHost = hostname;
    fingerprintChecker = store.getEnvironment();
    this.window = window;

    this.serverId = serverId;
    trustStore = PasswordStoreUi.forParent(window);
  }

  @NotNull
  public String getServerId()
  {
		String serverId = this.serverId;
		if (serverId == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return serverId;
  }

  @NotNull
  public String getToken() throws TaskCancelledException
  {
    // Returns the user name of the ensured credentials, so it may open the login dialog or throw
    // TaskCancelledException.
    String username = ensureCredentials().getUsername();
    if (username == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return username;
  }

  @NotNull
  public String getUserId()
    throws TaskCancelledException
  {
    // Returns the plain password text held by the credentials' password holder, with the same
    // prompting and cancel behaviour as getToken.
    String password = ensureCredentials().getPassword().getPassword();
    if (password == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return password;
  }

  public void storeToken(@Nullable String token)
  {
    // Does nothing when no credentials are stored; a non-null token makes ensureCredentials treat
    // the entry as stale and prompt on its next call.
    BugtrackerCredentials credentials = store.findPassword(serverId);
    if (credentials != null)
      credentials.setAlias(token);
  }

  public boolean verifyCertificate(@NotNull String fingerprint, @NotNull X509Certificate certificate)
    throws JsonCancelledException
  {
    if (fingerprint == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		if (certificate == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}
		// A stored fingerprint that matches is accepted silently. Without a window an unmatched
		// certificate is rejected. With one, the user is asked, a refusal throws, and an accepted
		// fingerprint is stored so the next check passes without a prompt.
		BugtrackerSslFingerprint actual = BugtrackerSslFingerprint.fromCertificate(fingerprint, certificate);
    BugtrackerSslFingerprint stored = store.findSslFingerprint(fingerprint);

    if (stored != null && BugtrackerSslFingerprint.fingerprintsMatch(actual, stored))
      return true;
    if (window == null) {
			return false;
		}
		boolean confirmed = (new FingerprintConfirmTask(this, stored, fingerprint, actual)).wasConfirmed();
    if (!confirmed) {
			throw new JsonCancelledException();
		}
		store.addSslFingerprint(actual);

    return true;
  }

  @Nullable
  public BugtrackerSslCertificate getSession()
  {
    // Even a freshly entered certificate is returned only when isComplete holds.
    BugtrackerSslCertificate sslCertificate = ensureSession();
    if (sslCertificate == null) {
			return null;
		}
		if (!sslCertificate.isComplete()) {
			return null;
		}
		return sslCertificate;
  }

  public void logError(@NotNull String summary, @NotNull Throwable error)
  {
    if (summary == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		if (error == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}
		// Without a window the error is dropped; otherwise a blocking dialog titled with the host
		// shows the summary and the throwable's message.
		if (window == null) {
			return;
		}
		Dialogs.showMessageSync(host, summary, error.getMessage(), false, window);
  }

  public void storeSessionToken(@Nullable String alias)
  {
    // A non-null alias forces ensureSession to prompt again on its next call.
    BugtrackerSslCertificate sslCertificate = store.findSslCertificate(serverId);
    if (sslCertificate != null)
      sslCertificate.setAlias(alias);
  }

  public boolean hasValidFingerprint()
  {
    return fingerprintChecker.ensureUnlocked(trustStore);
  }

  @Nullable
  private BugtrackerCredentials ensureCredentials() throws TaskCancelledException {
		// Stored credentials are reused only when all five checks hold. A non-null alias set
		// through storeToken, or an entry without a password, sends the user back to the dialog.
		BugtrackerCredentials credentials = store.findPassword(serverId);
    if (credentials != null &&
    credentials.getUsername() != null &&
    credentials.hasPassword() &&
    credentials.getAlias() == null &&
    credentials.isComplete())
    {
      return credentials;
    }
    if (window == null) {
			throw new TaskCancelledException();
    }

		if (credentials == null) {
			// A first login starts from empty credentials for this server; the dialog fills them
			// before they are stored.
			credentials = BugtrackerCredentials.createWithUrl(serverId, fingerprintChecker);
    }

		LoginDialog dialog = (LoginDialog)(new LoginTask(this, credentials)).getConfirmedDialog();

    if (dialog == null) {
			throw new TaskCancelledException();
		}
		// The credentials are stored only after the dialog was confirmed, and
		// LoginDialog.onAffirmation has written the user name and password into this same object.
		store.addPassword(credentials);

    return credentials;
  }

  @Nullable
  private BugtrackerSslCertificate ensureSession()
  {
    BugtrackerSslCertificate sslCertificate = store.findSslCertificate(serverId);
    if (sslCertificate != null &&
    sslCertificate.getFile() != null &&
    sslCertificate.getAlias() == null)
    {
      return sslCertificate;
    }
    if (window == null) {
			return null;
		}
		// The old file and alias, if any, prefill the client certificate dialog.
		File file = sslCertificate != null ? sslCertificate.getFile() : null;
    String alias = sslCertificate != null ? sslCertificate.getAlias() : null;

    ClientCertificateDialog dialog = (ClientCertificateDialog)(new SessionRefreshTask(this, file, alias)).getConfirmedDialog();

    if (dialog == null) {
			return null;
		}
		BugtrackerSslCertificate newCertificate = dialog.getResult();
    store.addSslCertificate(newCertificate);

    return newCertificate;
  }

  /**
   * host titles error dialogs; the non-private fields below are readable from other classes in
   * this package.
   */
  private final String host;
  private final BugtrackerSettings store;
  private final File keyFile;
  private final boolean promptAllowed;
  final String displayHost;
  final String serverId;
  final AppContext2 fingerprintChecker;
  final Hunk trustStore;
  final DialogParent window;
}
