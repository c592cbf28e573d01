package norterex;

class RevertFilesTask extends OptionHandler2
{
    final RepositoryNode target;
    final DiscardChangesAction parent;

    RevertFilesTask(DiscardChangesAction parent, RepositoryNode target)
    {
        super();
        this.parent = parent;
        this.target = target;
    }

    @Override
    protected void getValue()
    {
        parent.runDiscardJob(new CleanWorkingDirTask(target));
    }
}
