package norterex;

/**
 * Wait cursor.
 */
public interface WaitCursor {
}
