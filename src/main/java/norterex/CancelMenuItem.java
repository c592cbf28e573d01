package norterex;

/**
 * Closes the menu without doing anything.
 */
class CancelMenuItem extends UiAction {
    final LogDragAndDropHandler owner;

    CancelMenuItem(LogDragAndDropHandler handler,
                   String name) {
        this.owner = handler;
        super(name);
    }

    @Override
    protected void run() {
    }
}
