package norterex;

/**
 * Tree listener.
 */
public interface TreeListener {
}
