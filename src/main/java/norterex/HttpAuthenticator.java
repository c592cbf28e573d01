/*
 * Resolves a user name and password for an HTTP host by trying, in turn, remembered stored
 * credentials, a fallback lookup for generic-user URLs, and a login dialog when a window exists.
 * The StoredCredentials or fallback Credentials2 used are kept in fields so that a later
 * setAccepted or invalidate can report whether the server accepted them. LoginDialogTask and
 * LoginPage read the package-visible credentials, repository and window fields directly.
 */
package norterex;

import java.io.IOException;

import com.miratra.q.core.prop.BooleanProperty;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpAuthenticator {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.http");
  /**
   * Read on each setAccepted call; when true, the remember flag is updated even for an
   * authenticator without a window.
   */
  private static final BooleanProperty passwordPref = new ResetPasswordOnFailureProp();
  private final HostCredentialStore store;
  final Hunk repository;
  private final SessionLookup fallback;
  final DialogParent window;
  /**
   * Set by authenticate to the stored entry it reused or created; read by LoginDialogTask and
   * setAccepted.
   */
  StoredCredentials credentials;
  /**
   * Non-null only after a fallback lookup returned credentials; setAccepted and invalidate report
   * back to it.
   */
  private Credentials2 autoCredentials;
  /**
   * Set only when the login dialog is dismissed without confirmation, and never reset.
   */
  private boolean cancelled;

  public HttpAuthenticator(
      @NotNull HostCredentialStore store,
      @NotNull SessionLookup fallback,
      @Nullable DialogParent window
  ) {
    if (store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (fallback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      this.store = store;
      this.fallback = fallback;
      this.window = window;
      // Derives the password-store UI from the window, which may be null.
      this.repository = PasswordStoreUi.forParent(window);
    }
  }

  @Nullable
  public BlockSplit authenticate(@NotNull String host, @Nullable String defaultUserName) {
    if (host == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Must be called off the SWT thread, because the dialog step below waits for the user's
      // confirmation.
      UiThread.checkNoSwtThread();
      AppContext2 context = this.store.getContext();
      // If the context cannot be unlocked through the password-store UI, no credentials are
      // returned.
      if (!context.ensureUnlocked(this.repository)) {
        return null;
      } else {
        // An empty host skips the store and fallback lookups, gets a fresh entry and the dialog,
        // and the entry is then not saved to the store.
        boolean isNamed = host.length() > 0;
        StoredCredentials storedCredentials;
        if (isNamed) {
          StoredCredentials hostCredentials = this.store.find(host);
          // A stored entry is reused only if it has a user name, a password and the remember flag
          // set; a caller-given user name overwrites the name on the stored object itself.
          if (hostCredentials != null && hostCredentials.getUserName() != null && hostCredentials.hasPassword() && hostCredentials.isRemember()) {
            if (defaultUserName != null) {
              hostCredentials.setUserName(defaultUserName);
            }

            CredentialStore passwordStore = hostCredentials.getPassword();
            String username = TextUtils.nullToEmpty(hostCredentials.getUserName());
            this.credentials = hostCredentials;
            return new BlockSplit(username, passwordStore.getPassword());
          }

          // Generic-user URLs try the fallback lookup; a null result falls through to the dialog.
          if (this.isGenericUser(host)) {
            try {
              this.autoCredentials = this.fallback.lookup(host);
              if (this.autoCredentials != null) {
                String username = this.autoCredentials.getUserName();
                String password = this.autoCredentials.getPassword();
                log.info("Authenticating at " + host + " using auto-generated credentials" + (log.isDebugEnabled() ? " (user=" + username + ")" : ""));
                return new BlockSplit(username, password);
              }
            } catch (DetailedIOException e) {
              log.error(e.getMessage(), e);
              if (this.window != null) {
                Dialogs.showErrorSync("HTTP authentication", e.getMessage(), e.getDetail(), false, this.window);
              }

              return null;
            } catch (IOException e) {
              log.error(e.getMessage(), e);
              if (this.window != null) {
                Dialogs.showErrorSync("HTTP authentication", "Automatic authentication failed.", e.getMessage(), false, this.window);
              }

              return null;
            }
          }

          storedCredentials = hostCredentials;
        } else {
          storedCredentials = null;
        }

        // Reuses an entry that was found but not usable, or creates a new one whose remember flag
        // is already set.
        storedCredentials = storedCredentials != null ? storedCredentials : StoredCredentials.forNamed(host, context);
        this.credentials = storedCredentials;
        // Without a window no dialog can be shown, so the result is null even though credentials
        // is already set.
        if (this.window == null) {
          return null;
        } else {
          LoginDialogTask request = new LoginDialogTask(this, host, defaultUserName, isNamed);
          LoginPage dialog = (LoginPage) request.getConfirmedDialog();
          if (dialog == null) {
            // Lets callers tell a user cancel apart from the other null results.
            this.cancelled = true;
            return null;
          } else {
            // Only named hosts are saved; LoginPage has already written the entered name, password
            // and remember flag into this entry.
            if (isNamed) {
              this.store.store(this.credentials);
            }

            return new BlockSplit(dialog.getUserName(), dialog.getPassword());
          }
        }
      }
    }
  }

  /**
   * Example: a URL with the user x-token-auth, or with no user part, counts as generic, while one
   * with a user part such as build does not.
   */
  private boolean isGenericUser(String hostUrl) {
    String userName = RemoteLocation.parse(hostUrl).getUser();
    return userName == null || "x-oauth-basic".equals(userName) || "x-token-auth".equals(userName);
  }

  @NotNull
  @SneakyThrows
  public BlockSplit getGithubCredentials(String hostUrl) {
    // Any URL containing github.com asks the fallback for a fixed github URL; otherwise, or when
    // that lookup returns null, a placeholder pair of question marks is returned, so the result is
    // never null. Checked exceptions from lookup escape unchecked through SneakyThrows.
    if (hostUrl.contains("github.com")) {
      Credentials2 credentials = this.fallback.lookup("http://github.com");
      if (credentials != null) {
        log.info("Authenticating for '" + hostUrl + "' using auto-generated credentials");
        BlockSplit qz =
            new BlockSplit(credentials.getUserName(), credentials.getPassword());
        assert qz != null;

        return qz;
      }
    }

    BlockSplit qz = new BlockSplit("?", "?");
    assert qz != null;

    return qz;
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  /**
   * Only generic-user URLs report rejection, and only to fallback credentials; the stored entry is
   * not touched here.
   */
  public void invalidate(String hostUrl) throws NorteRexException {
    if (this.isGenericUser(hostUrl)) {
      if (this.autoCredentials != null) {
        this.autoCredentials.setAccepted(false);
      }

    }
  }

  public void setAccepted(boolean accepted) throws NorteRexException {
    // The remember flag tracks acceptance only if an entry exists and either a window is present
    // or the reset property is on; with no window and the property off, a rejection leaves the
    // entry remembered.
    if (this.credentials != null && (this.window != null || passwordPref.getValue())) {
      boolean accecptedOld = this.credentials.isRemember();
      if (accecptedOld != accepted) {
        log.info("Changing HTTP password accepted state from " + accecptedOld + " to " + accepted);
      }

      this.credentials.setRemember(accepted);
    }

    // Fallback credentials are told the result whether or not the branch above ran.
    if (this.autoCredentials != null) {
      this.autoCredentials.setAccepted(accepted);
    }
  }
}
