package norterex;

/**
 * Notified of date change changes.
 */
public interface DateChangeListener<T> {
}
