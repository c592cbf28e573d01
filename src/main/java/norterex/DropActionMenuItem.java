/*
 * Popup menu entry for one drop action. The handler sets its name and enabled state, and choosing
 * it performs the wrapped descriptor.
 */
package norterex;

class DropActionMenuItem extends UiAction {
    final ActionDescriptor descriptor;

    final LogDragAndDropHandler owner;

    DropActionMenuItem(LogDragAndDropHandler handler, ActionDescriptor descriptor) {
        super();
        this.owner = handler;
        this.descriptor = descriptor;
    }

    @Override
    protected void executeAction() {
        descriptor.perform();
    }
}
