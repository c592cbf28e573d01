/*
 * Action that expands every node of the given tree by calling the static
 * AbstractNodeTree.setAllExpanded with true.
 */
package norterex;

/*
 * Helper actions.
 */

class ExpandAllAction extends UiAction {
    final AbstractNodeTree tree;
    ExpandAllAction(final AbstractNodeTree tree) {
        this.tree = tree;
    }

    @Override
    protected void executeAction() {
        AbstractNodeTree.setAllExpanded(tree, true);
    }
}
