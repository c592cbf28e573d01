package norterex;

/**
 * GMDOC ListenerList.
 */
public class ListenerList<T> {
}
