/*
 * Action that calls collapseAll on the tree it was created for when it is executed.
 */
package norterex;

class CollapseSelectedAction extends UiAction {
    final AbstractNodeTree tree;
    CollapseSelectedAction(final AbstractNodeTree tree) {
        this.tree = tree;
    }

    @Override
    protected void executeAction() {
        tree.collapseAll();
    }
}
