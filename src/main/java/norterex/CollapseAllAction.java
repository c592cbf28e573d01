/*
 * Action that collapses every node of the given tree by calling the static
 * AbstractNodeTree.setAllExpanded with false.
 */
package norterex;

class CollapseAllAction extends UiAction {
    final AbstractNodeTree tree;
    CollapseAllAction(final AbstractNodeTree tree) {
        this.tree = tree;
    }

    @Override
    protected void executeAction() {
        AbstractNodeTree.setAllExpanded(tree, false);
    }
}
