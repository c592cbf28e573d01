package norterex;

/**
 * Save handler.
 */
public interface SaveHandler {
}
