/*
 * Factory for ProxyCredentials bound to one CredentialStore. Each createCredentials call wraps
 * that same store in a new HttpAuth for the given parent, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PassphraseProviderFactory implements ProxyCredentialsFactory {
  private final CredentialStore passphrase;

  public PassphraseProviderFactory(@NotNull CredentialStore passphrase) {
    if(passphrase == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.passphrase = passphrase;
    }
  }

  @Override
  public ProxyCredentials createCredentials(@Nullable DialogParent parent) {
    return new HttpAuth(this.passphrase, parent);
  }
}
