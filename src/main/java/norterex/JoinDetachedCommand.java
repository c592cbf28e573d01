package norterex;

/**
 * GMDOC JoinDetachedCommand.
 */
public class JoinDetachedCommand {
}
