package norterex;

/**
 * Provides the handle of a view to the commands that run on it.
 */
public interface HandleProvider {
}
