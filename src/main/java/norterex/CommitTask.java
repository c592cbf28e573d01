package norterex;

/**
 * Confirm handler that commits the changeset with the pending message through the owner's task
 * runner.
 */
class CommitTask extends OptionHandler2 {
    final RepositoryNode changeset;
    final PendingMessage2 selection;
    final CommitController owner;

    CommitTask(CommitController owner, RepositoryNode changeset, PendingMessage2 selection) {
        super();
        this.owner = owner;
        this.changeset = changeset;
        this.selection = selection;
    }

    @Override
    protected void getValue() {
        CommitWithMessage commit = new CommitWithMessage(changeset, selection);
        owner.context.getTaskRunner().execute(commit, new BaseOutputSource("Commit"));
    }
}
