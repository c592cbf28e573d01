package norterex;

/**
 * Tree ref.
 */
public interface TreeRef3 {
}
