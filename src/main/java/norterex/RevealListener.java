/*
 * Callback that receives a Revelation to act on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RevealListener {
  void reveal(@NotNull Revelation reveal);
}
