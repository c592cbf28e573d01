/*
 * Confirmation handler for the abort dialog: once confirmed, it queues the chosen abort command on
 * the action's task queue under an "Abort" output source with no success message.
 */
package norterex;

class AbortOperationTask extends ConfirmOrDeclineAction {
    final CommandSource operation;
    final AbortOperationAction action;

    AbortOperationTask(final AbortOperationAction action, final CommandSource operation) {
        super();

        this.action = action;
        this.operation = operation;
    }

    @Override
    protected void onConfirmed() {
        action.context.getTaskQueue().execute(operation, new BaseOutputSource("Abort").setSuccessMessage((String) null));
    }
}
