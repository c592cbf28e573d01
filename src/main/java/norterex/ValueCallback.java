/*
 * Callback receiving a path that may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ValueCallback {
  void accept(@Nullable UnixPath path);
}
