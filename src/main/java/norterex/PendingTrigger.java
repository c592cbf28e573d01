package norterex;

/**
 * Pending trigger.
 */
public class PendingTrigger {
}
