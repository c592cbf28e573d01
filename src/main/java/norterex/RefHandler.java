package norterex;

/**
 * Handles ref.
 */
public interface RefHandler {
}
