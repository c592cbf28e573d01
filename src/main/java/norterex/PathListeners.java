package norterex;

/**
 * Path listeners.
 */
public class PathListeners {
}
