package norterex;

/**
 * A commit menu context.
 */
public class CommitMenuContext {
}
