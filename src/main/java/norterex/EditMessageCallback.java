/*
 * Runs once the edit-message dialog is confirmed and queues a SetCommitMessageOperation on the
 * read task's repository, using the dialog's message and the body captured earlier.
 */
package norterex;

class EditMessageCallback extends ConfirmOrDeclineAction {
    final EditCommitMessageDialog dialog;
    final String body;
    final ReadLastCommitMessageTask task;

    EditMessageCallback(ReadLastCommitMessageTask readTask, EditCommitMessageDialog editDialog, String bodyText) {
        this.task = readTask;
        this.dialog = editDialog;
        this.body = bodyText;
    }

    @Override
    protected void onConfirmed() {
        this.task.executor.execute(new SetCommitMessageOperation(this.task.commit, this.dialog.getMessage(), this.body), new BaseOutputSource(EditCommitTexts.name()));
    }
}
