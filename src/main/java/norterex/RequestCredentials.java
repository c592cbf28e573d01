/*
 * Supplies a user name and password per URL; requestCredentials asks for new ones and returns
 * whether to retry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RequestCredentials extends SslConfigProvider {

  @NotNull
  String getUserName(@NotNull String url);

  @NotNull
  String getPassword(@NotNull String url) throws JsonCancelledException;

  boolean requestCredentials(@NotNull String url, @Nullable String message);
}
