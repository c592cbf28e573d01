package norterex;

/**
 * The delete ref action.
 */
public class DeleteRefAction {
}
