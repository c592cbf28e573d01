/*
 * Action that expands the tree's selected nodes through its expandSelected method when executed.
 */
package norterex;

class ExpandSelectedAction extends UiAction {
    final AbstractNodeTree tree;
    ExpandSelectedAction(final AbstractNodeTree tree) {
        this.tree = tree;
    }

    @Override
    protected void executeAction() {
        tree.expandSelected();
    }
}
