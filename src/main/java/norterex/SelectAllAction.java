/*
 * Action that selects every item in the underlying widget, then calls updateSelection on the tree.
 */
package norterex;

class SelectAllAction extends UiAction {
    final AbstractNodeTree tree;
    SelectAllAction(final AbstractNodeTree tree) {
        this.tree = tree;
    }

    @Override
    protected void executeAction() {
        tree.tree.selectAll();
        tree.updateSelection();
    }
}
