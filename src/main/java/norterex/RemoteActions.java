package norterex;

/**
 * Remote actions.
 */
public class RemoteActions {
}
