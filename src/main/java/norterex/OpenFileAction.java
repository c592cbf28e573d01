package norterex;

/**
 * Action that handles open file.
 */
public class OpenFileAction {
}
