package norterex;

/**
 * Called back to handle drop.
 */
public interface DropHandler {
}
