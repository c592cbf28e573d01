package norterex;

/**
 * The delete files action.
 */
public class DeleteFilesAction {
}
