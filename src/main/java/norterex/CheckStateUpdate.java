package norterex;

/**
 * A check state update.
 */
public interface CheckStateUpdate {
}
