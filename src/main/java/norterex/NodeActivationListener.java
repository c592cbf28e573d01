package norterex;

/**
 * Listens to node activation events.
 */
public interface NodeActivationListener {
  /**
   * Fired when a node is activated.
   */
  void nodeActivated(TreeNode node);

  /**
   * Fired when a node is deactivated.
   */
  void nodeDeactivated(TreeNode node);
}
