/*
 * Confirmation callback for the multi-action choice dialog; on confirm it performs whichever
 * descriptor the dialog reports as selected.
 */
package norterex;

class ShowDropMenuAction extends ConfirmOrDeclineAction {
    final DragDropChoiceDialog dialog;

    final LogDragAndDropHandler owner;

    ShowDropMenuAction(LogDragAndDropHandler handler, DragDropChoiceDialog dialog) {
        super();
        this.owner = handler;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        dialog.getSelected().perform();
    }
}
