/*
 * Manager contract: an ItemObserver that also exposes a handler view and creates groups.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NotificationManager extends ItemObserver {
  @NotNull
  public ItemHandler getView();
  
  @NotNull
  public NotificationGroup createGroup(@NotNull final String name);
}
