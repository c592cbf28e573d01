package norterex;

/**
 * A commit node of the log graph with its author and refs.
 */
public class LogCommitNode extends AbstractCommitNode {
}
