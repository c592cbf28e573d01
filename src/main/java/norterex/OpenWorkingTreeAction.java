package norterex;

/**
 * Action that handles open working tree.
 */
public class OpenWorkingTreeAction {
}
