/*
 * Contract for supplying credentials per numeric id: an HttpAuthenticator is registered under an
 * id, then credentials are requested, prompted for or invalidated through that id, and the
 * authenticator is unregistered when done.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CredentialProvider {
  BlockSplit requestCredentials(
      long id,
      @NotNull String host,
      @Nullable String userName
  ) throws IOException;

  BlockSplit promptCredentials(
      long id,
      @NotNull String prompt
  ) throws IOException;

  void invalidate(
      long id,
      @NotNull String host
  ) throws IOException;

  void register(
      long id,
      @NotNull HttpAuthenticator ui
  );

  void unregister(@NotNull HttpAuthenticator ui);
}
