package norterex;

/**
 * Runs the remote add command.
 */
public class RemoteAddCommand2 {
}
