package norterex;

class RevertAllTask extends OptionHandler2
{
    final RepositoryNode target;
    final DiscardChangesAction parent;

    RevertAllTask(DiscardChangesAction parent, RepositoryNode target)
    {
        super();
        this.parent = parent;
        this.target = target;
    }

    @Override
    protected void getValue()
    {
        parent.runDiscardJob(new RebaseSkipOperation(target));
    }
}
