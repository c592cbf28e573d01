package norterex;

/**
 * GMDOC LogCommitNode.
 */
public class LogCommitNode extends AbstractCommitNode {
}
