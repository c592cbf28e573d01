/*
 * Adapts a CredentialStore to ProxyCredentials, using a Hunk from PasswordStoreUi for the given
 * parent to reach the master password. getPassword returns text only after hasPassword accepts the
 * store's state. runWhenReady saves a supplied password and delays the task until the store
 * request succeeds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpAuth implements ProxyCredentials {
  private final CredentialStore passphrase;
  private final Hunk passwordOps;

  public HttpAuth(@NotNull CredentialStore passphrase, @Nullable DialogParent parent) {
    if(passphrase == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.passphrase = passphrase;
      this.passwordOps = PasswordStoreUi.forParent(parent);
    }
  }

  @Override
  public boolean isUserPrompted() {
    return this.passphrase.isLocked();
  }

  @Override
  @NotNull
  public String getPassword() throws ProxyException {
    // hasPassword may go through passwordOps to the password store; a false result is turned into
    // a ProxyException.
    if(!this.passphrase.hasPassword(this.passwordOps)) {
      throw new ProxyException();
    } else {
      String password = this.passphrase.getPassword();
      if(password == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return password;
      }
    }
  }

  @Override
  public void runWhenReady(@Nullable String password, @NotNull Runnable runnable) {
    if(runnable == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      // A null password is saved as the empty string before the code decides how to continue.
      this.passphrase.setPassword(TextUtils.nullToEmpty(password));
      // With a password, the runnable waits until requestPassword reports success through
      // RunnableCallback; without one, it runs at once.
      if(password != null) {
        this.passphrase.requestPassword(this.passwordOps, new RunnableCallback(this, runnable));
      } else {
        runnable.run();
      }

    }
  }

  @Override
  public boolean isCredentialsStored() {
    return true;
  }
}
