package norterex;

/**
 * Handles ref action.
 */
public class RefActionHandler {
}
