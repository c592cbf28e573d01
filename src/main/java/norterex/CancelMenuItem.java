/*
 * Menu entry that the handler appends after the drop actions; its executeAction body is empty, so
 * choosing it runs no action.
 */
package norterex;

class CancelMenuItem extends UiAction {
    final LogDragAndDropHandler owner;

    CancelMenuItem(LogDragAndDropHandler handler,
                   String name) {
        super(name);
        this.owner = handler;
    }

    @Override
    protected void executeAction() {
    }
}
