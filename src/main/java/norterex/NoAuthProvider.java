/*
 * Fallback lookup that never supplies credentials: it rejects a null URL and otherwise returns
 * null, so callers move on to their other sources.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NoAuthProvider implements SessionLookup {
  @Override
  @Nullable
  public Credentials2 lookup(@NotNull String url) {
    if (url == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return null;
    }
  }
}
