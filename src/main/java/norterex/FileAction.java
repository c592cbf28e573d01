package norterex;

/**
 * The file action.
 */
public interface FileAction {
}
