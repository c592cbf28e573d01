package norterex;

/**
 * State listener.
 */
public interface StateListener3 {
}
