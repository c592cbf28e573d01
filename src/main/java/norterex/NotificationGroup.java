/*
 * Named handle whose single listener is told when the manager's notifications for this group
 * change. The listener and disposed flag are guarded by the group's own monitor, but the listener
 * is always called after that monitor is released. Once disposed, the group stops firing, and the
 * manager drops it together with its published notifications.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NotificationGroup {
  private final String name;
  private final NotificationManagerImpl manager;
  private GroupListener listener;
  private boolean disposed;
  
  NotificationGroup(@NotNull final String name, @NotNull final NotificationManagerImpl manager) {
    if (name == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (manager == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    this.name = name;
    this.manager = manager;
  }
  
  @Override
  public String toString() {
    return this.name;
  }
  
  /**
   * Fires straight away so the new listener sees the current notifications.
   */
  public void setListener(@NotNull final GroupListener newListener) {
    if (newListener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      this.listener = newListener;
    }
    this.fireListener();
  }
  
  /**
   * A second call throws RegistrationException; setting the flag under the lock lets only one
   * caller reach removeGroup.
   */
  public void dispose() {
    synchronized (this) {
      if (this.disposed) {
        throw new RegistrationException("Can\'t dispose multiple times");
      }
      this.disposed = true;
    }
    this.manager.removeGroup(this);
  }
  
  synchronized boolean isDisposed() {
    return this.disposed;
  }
  
  void fireListener() {
    GroupListener currentListener = null;
    synchronized (this) {
      if (((this.listener == null) || this.isDisposed())) {
        return;
      }
      currentListener = this.listener;
    }
    currentListener.onChanged(this);
  }
  
  public List getNotifications() {
    return this.manager.getNotificationsOf(this);
  }
}
