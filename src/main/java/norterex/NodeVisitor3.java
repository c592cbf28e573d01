package norterex;

/**
 * Callback used by NodeResolver3.visitAll for every node, root first.
 */
public interface NodeVisitor3 {
	/**
	 * Process a single tree entry.
	 *
	 * @param node to process.
	 */
	void process(TreeNode7 node);
}
