/*
 * Confirmation callback for the single-action dialog in non-compact mode; once the user confirms,
 * it performs the stored descriptor.
 */
package norterex;

class ConfirmDropAction extends ConfirmOrDeclineAction {
    final ActionDescriptor descriptor;

    final LogDragAndDropHandler owner;

    ConfirmDropAction(LogDragAndDropHandler handler,
                      ActionDescriptor descriptor) {
        super();
        this.owner = handler;
        this.descriptor = descriptor;
    }

    @Override
    protected void onConfirmed() {
        descriptor.perform();
    }
}
