package norterex;

/**
 * Action that handles push to remote.
 */
public class PushToRemoteAction {
}
