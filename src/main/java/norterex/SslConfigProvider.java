/*
 * Supplies SSL settings: trust and key managers looked up by alias with a cancel callback, a
 * hostname verifier per host (each of these may be null), and a check of whether an alias and an
 * optional host are allowed.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SslConfigProvider {
  @Nullable
  TrustManager getTrustManager(@NotNull String alias, @NotNull CancelCallback cancel);

  @Nullable
  HostnameVerifier getHostnameVerifier(@NotNull String host);

  @Nullable
  KeyManager getKeyManager(@NotNull String alias, @NotNull CancelCallback cancel);

  boolean isAllowed(@NotNull String alias, @Nullable String host);
}
