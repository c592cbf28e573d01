package norterex;

/**
 * The listeners of one kind of change; notifying them hands each the changed object. Listeners
 * may be added and removed while they are notified.
 */
public class ChangeListenerList<T> extends ListenerList<DateChangeListener<T>> {
    /**
     * Tells every listener, in the order they were added, that the object has changed.
     */
    public void notifyListeners(T changed) {
        fire(changed);
    }
}
