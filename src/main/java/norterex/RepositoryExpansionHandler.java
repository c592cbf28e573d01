package norterex;

/**
 * Mirrors node activation onto the repository tree's expansion state: activating a node expands
 * its RepositoryTreeNode and deactivating collapses it. Both paths cast the event node to
 * ObjectValue and its value to RepositoryTreeNode, so other node types throw ClassCastException.
 */
class RepositoryExpansionHandler implements NodeActivationListener {
  final RepositoryTreeView repositoryTree;

   RepositoryExpansionHandler(final RepositoryTreeView v) {
    super();
    this.repositoryTree = v;
  }

  @Override
  public void nodeDeactivated(final TreeNode node) {
    this.deselect((ObjectValue) node);
  }

  public void deselect(final ObjectValue v) {
    final RepositoryTreeNode node = (RepositoryTreeNode) v.requireValue();
    this.repositoryTree.setNodeExpanded(node, false);
  }

  @Override
  public void nodeActivated(final TreeNode node) {
    this.select((ObjectValue) node);
  }

  public void select(final ObjectValue v) {
    final RepositoryTreeNode node = (RepositoryTreeNode) v.requireValue();
    this.repositoryTree.setNodeExpanded(node, true);
  }
}
