package norterex;

/**
 * View of pending.
 */
public class PendingView {
}
