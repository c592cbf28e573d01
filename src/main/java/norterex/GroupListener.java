/*
 * Callback through which a NotificationGroup passes itself when its notifications may have
 * changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GroupListener {
  public void onChanged(@NotNull final NotificationGroup group);
}
