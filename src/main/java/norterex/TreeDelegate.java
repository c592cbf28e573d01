package norterex;

/**
 * Tree delegate.
 */
public interface TreeDelegate {
}
