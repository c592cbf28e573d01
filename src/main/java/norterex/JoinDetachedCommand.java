package norterex;

/**
 * Joins a detached Subversion history to the remote branch it was fetched from.
 */
public class JoinDetachedCommand {
}
