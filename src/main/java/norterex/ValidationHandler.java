package norterex;

/**
 * Validation handler.
 */
public interface ValidationHandler {
}
