package norterex;

/**
 * A commit table options.
 */
public class CommitTableOptions {
}
