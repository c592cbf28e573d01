package norterex;

/**
 * An edit remote operation.
 */
public class EditRemoteOperation {
}
