package norterex;

/**
 * Rename queue.
 */
public class RenameQueue {
}
