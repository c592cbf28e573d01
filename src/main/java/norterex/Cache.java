package norterex;

/**
 * A cache.
 */
public interface Cache {
}
