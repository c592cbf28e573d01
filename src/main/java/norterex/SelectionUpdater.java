/*
 * UI action on the selected repository tree node. Modified or uninitialized models are opened by
 * key, and nodes that resolve to a repository get their refs refreshed.
 */
package norterex;

import java.util.Collections;

class SelectionUpdater extends UiAction {
  final LogView4 owner;

  SelectionUpdater(LogView4 repositoryPanel) {
    this.owner = repositoryPanel;
  }

  @Override
  protected void executeAction() {
    RepositoryTreeNode treeNode = owner.repositoryTree.getSelectedNode();
    if (treeNode == null) {
      // No selection.
      return;
    }
    FileBacked obj = treeNode.getRepository();
    if (obj instanceof ModifiedModel || obj instanceof UninitializedModel) {
      // Both accepted model types are cast to ModelNode to obtain the key to open.
      owner.openRepositoryNode(((ModelNode)obj).getKey(), ResultPair.EMPTY);
    } else {
      Repository repository = treeNode.asRepository();
      if (null != repository) {
        owner.toolbarController.refreshRefs(Collections.singleton(repository), false);
      }
    }
  }
}
