package norterex;

/**
 * Tree change listener.
 */
public interface TreeChangeListener3 {
}
