package norterex;

/**
 * Reloadable.
 */
public interface Reloadable {
}
