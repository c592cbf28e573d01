/*
 * On confirmation, queues an UndoLastCommitOperation for the handler's repository on the handler's
 * task queue, with output labelled by the undo command name.
 */
package norterex;

class UndoConfirmationCallback extends ConfirmOrDeclineAction {
    final UndoConfirmation confirmation;

    UndoConfirmationCallback(UndoConfirmation confirmation) {
        super();
        this.confirmation = confirmation;
    }

    @Override
    protected void onConfirmed() {
        confirmation.handler.commitProvider.execute(new UndoLastCommitOperation(confirmation.handler.repository), new BaseOutputSource(UndoCommitTexts.name()));
    }
}
