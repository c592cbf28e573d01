package norterex;

/**
 * The delete action.
 */
public class DeleteAction {
}
