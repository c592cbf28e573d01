/*
 * A UI action that, when executed, calls the stored DoubleClickHandler and discards its boolean
 * result; the tree view is only held.
 */
package norterex;

class ContextMenuForwarder extends UiAction {
    final AbstractNodeTree view;
    final DoubleClickHandler doubleClickHandler;

    ContextMenuForwarder(AbstractNodeTree view, DoubleClickHandler doubleClickHandler) {
        this.view = view;
        this.doubleClickHandler = doubleClickHandler;
    }

    protected void executeAction() {
        this.doubleClickHandler.doubleClick();
    }
}
