/*
 * On confirmation, reads the files checked in the discard dialog and hands a DiscardOperation for
 * their paths to the parent action's discard job.
 */
package norterex;

class DiscardTask extends ConfirmOrDeclineAction
{
    final DiscardDialog dialog;
    final DiscardChangesAction parent;

    DiscardTask(DiscardChangesAction parent, DiscardDialog dialog) {
        super();
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed()
    {
        ChangesetCollection selectedFiles = dialog.getSelectedFiles();
        DiscardOperation operation = new DiscardOperation(selectedFiles.getPaths());
        parent.runDiscardJob(operation);
    }
}
