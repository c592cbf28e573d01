package norterex;

/**
 * Told when the value it watches has changed; gets the changed object.
 */
public interface DateChangeListener<T> {
    void notifyChanged(T changed);
}
