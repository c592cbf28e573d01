package norterex;

/**
 * State cache listener.
 */
public class StateCacheListener {
}
