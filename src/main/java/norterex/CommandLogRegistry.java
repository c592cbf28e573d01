package norterex;

/**
 * A command log registry.
 */
public interface CommandLogRegistry {
}
