/*
 * Singleton link resolver that never produces a link: any non-null object id yields null, and a
 * null id throws IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullLinkCreator implements LinkResolver {
  public static final NullLinkCreator INSTANCE = new NullLinkCreator();

  private NullLinkCreator() {
  }

  @Override
  @Nullable
  public String createLink(@NotNull String objectId) {
    if (objectId == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      return null;
    }
  }
}
