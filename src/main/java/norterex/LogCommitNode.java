package norterex;

/**
 * GMDOC LogCommitNode.
 */
public class LogCommitNode {
}
