/*
 * On confirmation, runs a RebaseSkipOperation for the target repository through the parent
 * action's discard job.
 */
package norterex;

class RevertAllTask extends ConfirmOrDeclineAction
{
    final HgRepositoryNode target;
    final DiscardChangesAction parent;

    RevertAllTask(DiscardChangesAction parent, HgRepositoryNode target)
    {
        super();
        this.parent = parent;
        this.target = target;
    }

    @Override
    protected void onConfirmed()
    {
        parent.runDiscardJob(new RebaseSkipOperation(target));
    }
}
