/*
 * Confirm handler for the edit-author dialog. On confirmation it reads the name and e-mail pair
 * from the dialog, builds an AmendAuthorOperation for the selected commit, and queues it on the
 * repository's task queue under the title "Edit Author".
 */
package norterex;

class AmendAuthorTask extends ConfirmOrDeclineAction {
final EditAuthorDialog dialog;
final EditableCommit selectedCommit;
final EditAuthorAction owner;

    AmendAuthorTask(final EditAuthorAction owner, final EditAuthorDialog dialog, final EditableCommit selectedCommit) {
        this.owner = owner;
        this.dialog = dialog;
        this.selectedCommit = selectedCommit;
    }

    /**
     * getAuthor throws IllegalStateException when the dialog holds no author pair. The owner's
     * settings field fills the callback slot of the operation, and commitSource fills the settings
     * slot.
     */
    @Override
    protected void onConfirmed() {
        /* Get the new name and email */
        final BlockSplit author = this.dialog.getAuthor();
        /* Create a new operation */
        final AmendAuthorOperation op = new AmendAuthorOperation(this.selectedCommit.getRepository(),
                this.selectedCommit.getCommitRef(), (String) author.getFirst(), (String) author.getSecond(), this.owner.settings, this.owner.commitSource, this.owner.dialogParent);

        /* Run the operation */
        this.owner.repository.getTaskQueue().execute(op, new BaseOutputSource("Edit Author"));
    }
}
