package norterex;

/**
 * Called back to handle conflict.
 */
public class ConflictHandler {
}
