package norterex;

/**
 * Action that handles remote properties.
 */
public class RemotePropertiesAction {
}
