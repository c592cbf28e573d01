package norterex;

/**
 * A commit log.
 */
public class CommitLog {
}
