/*
 * Holds the published notifications, the registered groups and the suppressed keys, and acts as
 * the observer that every notification reports to. onCreate replaces any published notification of
 * the same category and publishes the new one only if the ItemStore says it is due, logging its
 * rendered text. onProgress records a next-show time and withdraws the notification. The published
 * list and the suppressed keys change under this object's monitor. Group listeners are fired
 * afterwards, outside the monitor, through notifyGroup, and groups read their notifications back
 * through getNotificationsOf.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({ "all", "deprecation", "unchecked" })
public final class NotificationManagerImpl implements NotificationManager, ItemHandler {
  // Logger under which each publication is written.
  public final static Logger2 LOG = LoggerFactory.getLogger("sc.notification");
  // NotificationGroup instances created here, which notifyGroup copies when a group-less
  // notification changes.
  private final List groups;
  // Notifications currently shown; onCreate keeps at most one per category.
  private final List published;
  // Index strings that onSelect has recorded.
  private final Set suppressedKeys;
  private final ItemStore store;
  
  public static NotificationManager create(@NotNull final ItemStore store) {
    if (store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return new NotificationManagerImpl(store);
  }
  
  private NotificationManagerImpl(@NotNull final ItemStore store) {
    if (store == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.groups = new ArrayList();
    this.published = new ArrayList();
    this.suppressedKeys = new HashSet();
    this.store = store;
  }
  
  @Override
  public void onCreate(@NotNull final Notification notification) {
    if (notification == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      {
        final NotificationGroup group = notification.getIcon();
        // A notification aimed at a disposed group is dropped, and the early return also skips
        // notifying.
        if (((group != null) && group.isDisposed())) {
          return;
        }
        Iterator it = this.published.iterator();
        while (it.hasNext()) {
          {
            Notification old = ((Notification) it.next());
            // The same instance must not already be published; if it is, the check fails.
            Assertions.check((old != notification));
            boolean _equals = notification.getCategory().equals(old.getCategory());
            // Older notifications with an equal category are removed even when the new one turns
            // out not to be due, so in that case the category is left empty.
            if (_equals) {
              it.remove();
            }
          }
        }

        long _currentTimeMillis = System.currentTimeMillis();
        // The store decides from the current time whether this notification may be shown now.
        boolean _isDue = this.store.isDue(notification, _currentTimeMillis);
        if (_isDue) {
          Severity2 _comparator = notification.getSeverity();
          Severity _xifexpression = null;
          // ERROR logs as ERROR, WARNING as WARN, and any other severity as INFO.
          boolean _equals_1 = (_comparator== Severity2.ERROR);
          if (_equals_1) {
            _xifexpression = Severity.ERROR;
          } else {
            Severity _xifexpression_1 = null;
            boolean _equals_2 = (_comparator== Severity2.WARNING);
            if (_equals_2) {
              _xifexpression_1 = Severity.WARN;
            } else {
              _xifexpression_1 = Severity.INFO;
            }
            _xifexpression = _xifexpression_1;
          }
          final Severity logLevel = _xifexpression;
          final StyledTextBuilder copy = new StyledTextBuilder();
          // Rendering into a throwaway builder gives plain text used only for the log line.
          notification.render(copy);
          String _plainText = copy.toPlainText();
          String _plus = ("Published: " + notification);
          String _plus_1 = (_plus + ":\n");
          String _plus_2 = (_plus_1 + _plainText);
          logLevel.logTo(NotificationManagerImpl.LOG, _plus_2);
          this.published.add(notification);
        }
      }
    }

    // Fired after the monitor is released, so the listener runs without holding the manager's
    // lock.
    NotificationGroup _icon = notification.getIcon();
    this.notifyGroup(_icon);
  }
  
  @Override
  public void onProgress(@NotNull final Notification notification, final int numberOfDays) {
    if (notification == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      // A count of 0 skips the store; a positive n stores now + n*86,400,000 ms, e.g. 2 days gives
      // now + 172,800,000; a negative count stores 0.
      if ((numberOfDays != 0)) {
        long _xifexpression = (long) 0;
        if ((numberOfDays > 0)) {
          long _currentTimeMillis = System.currentTimeMillis();
          long _longValue = Long.valueOf(numberOfDays).longValue();
          // The day count is widened to long first, so the product cannot overflow int.
          long _multiply = (_longValue * ((24L*60L)*60L*1000L));
          _xifexpression = (_currentTimeMillis + _multiply);
        } else {
          _xifexpression = 0;
        }
        this.store.onTick(notification, _xifexpression);
      }
      // Groups are notified only when the notification was actually published.
      boolean _remove = this.published.remove(notification);
      if ((!_remove)) {
        return;
      }
    }
    NotificationGroup _icon = notification.getIcon();
    this.notifyGroup(_icon);
  }
  
  @Override
  @NotNull
  public ItemHandler getView() {
    if (this == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return this;
  }
  
  @Override
  public void onRemove(@NotNull final Notification notification) {
    if (notification == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      {
        // The store's onStart runs under the lock, and groups are notified after it.
        this.store.onStart(notification);
      }
    }
    NotificationGroup _icon = notification.getIcon();
    this.notifyGroup(_icon);
  }
  
  @Override
  public boolean isReady(@NotNull final Notification notification) {
    if (notification == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      {
        // Delegates to the store's isActive under the same lock that guards publication.
        return this.store.isActive(notification);
      }
    }
  }
  
  @Override
  public void onSelect(@NotNull final Notification notification) {
    if (notification == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      {
        String _index = notification.getIndex();
        // Suppression is keyed by getIndex, so any notification with the same category and subject
        // counts as selected.
        this.suppressedKeys.add(_index);
      }
    }
  }
  
  @Override
  public boolean isSelected(@NotNull final Notification notification) {
    if (notification == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      {
        String _index = notification.getIndex();
        return this.suppressedKeys.contains(_index);
      }
    }
  }
  
  @Override
  @NotNull
  public NotificationGroup createGroup(@NotNull final String name) {
    if (name == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    NotificationGroup result = new NotificationGroup(name, this);
    this.groups.add(result);
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return result;
  }
  
  @NotNull
  List getNotificationsOf(@NotNull final NotificationGroup group) {
    if (group == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      {
        final ArrayList result = new ArrayList();
        for (final Notification candidate : (List<Notification>) this.published) {
          {
            final NotificationGroup candidateGroup = candidate.getIcon();
            // Group-less notifications count for every group, so each group's list contains them
            // too.
            if (((candidateGroup == group) || (candidateGroup == null))) {
              result.add(candidate);
            }
          }
        }
        ArrayList _doubleArrow = result;
        if (_doubleArrow == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return _doubleArrow;
      }
    }
  }
  
  void removeGroup(@NotNull final NotificationGroup old) {
    if (old == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this) {
      {
        // Drops the group and every published notification aimed at it; no listener is fired here.
        this.groups.remove(old);
        Iterator it = this.published.iterator();
        while (it.hasNext()) {
          {
            Notification notification = ((Notification) it.next());
            NotificationGroup _icon = notification.getIcon();
            boolean _tripleEquals = (_icon == old);
            if (_tripleEquals) {
              it.remove();
            }
          }
        }

      }
    }
  }
  
  private void notifyGroup(@Nullable final NotificationGroup containerGroup) {
    // A targeted notification fires only its own group. A group-less one fires all groups, looping
    // over a copy taken under the lock so the loop runs without holding it.
    if ((containerGroup != null)) {
      containerGroup.fireListener();
    } else {
      ArrayList copy = null;
      synchronized (this) {
        copy = new ArrayList(this.groups);
      }
      for (final NotificationGroup group : (List<NotificationGroup>) copy) {
        group.fireListener();
      }
    }
  }
}
