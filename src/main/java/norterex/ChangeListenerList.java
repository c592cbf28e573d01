package norterex;

/**
 * A change listener list.
 */
public class ChangeListenerList {
}
