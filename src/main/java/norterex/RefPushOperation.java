package norterex;

/**
 * Operation that handles ref push.
 */
public class RefPushOperation {
}
