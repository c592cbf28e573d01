/*
 * On confirmation, runs a CherryPickAbortOperation for the target repository through the parent
 * action's discard job.
 */
package norterex;

class RevertPatchTask extends ConfirmOrDeclineAction
{
    final HgRepositoryNode target;
    final DiscardChangesAction parent;

    RevertPatchTask(DiscardChangesAction parent, HgRepositoryNode target)
    {
        super();
        this.parent = parent;
        this.target = target;
    }

    @Override
    protected void onConfirmed()
    {
        parent.runDiscardJob(new CherryPickAbortOperation(target));
    }
}
