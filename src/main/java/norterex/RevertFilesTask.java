/*
 * On confirmation, runs a CleanWorkingDirTask for the target repository through the parent
 * action's discard job.
 */
package norterex;

class RevertFilesTask extends ConfirmOrDeclineAction
{
    final HgRepositoryNode target;
    final DiscardChangesAction parent;

    RevertFilesTask(DiscardChangesAction parent, HgRepositoryNode target)
    {
        super();
        this.parent = parent;
        this.target = target;
    }

    @Override
    protected void onConfirmed()
    {
        parent.runDiscardJob(new CleanWorkingDirTask(target));
    }
}
