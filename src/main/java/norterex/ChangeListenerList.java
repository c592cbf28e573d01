package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The listeners of one kind of change; notifying them hands each the changed object. Listeners
 * may be added and removed while they are notified.
 */
public class ChangeListenerList<T> {
    private final List<DateChangeListener<T>> listeners = new CopyOnWriteArrayList<>();

    public void add(@NotNull DateChangeListener<T> listener) {
        listeners.add(listener);
    }

    public void remove(@NotNull DateChangeListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener, in the order they were added, that the object has changed.
     */
    public void notifyListeners(T changed) {
        for (DateChangeListener<T> listener : listeners) {
            listener.notifyChanged(changed);
        }
    }
}
