package norterex;

/**
 * A commit message history.
 */
public class CommitMessageHistory {
}
