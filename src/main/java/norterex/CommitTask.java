/*
 * Confirm handler that runs a CommitWithMessage for the stored repository node and pending message
 * through the owner's runner settings, with output labelled Commit.
 */
package norterex;

class CommitTask extends ConfirmOrDeclineAction {
    final HgRepositoryNode changeset;
    final HgPendingMessage selection;
    final ConflictResolver2 owner;

    CommitTask(ConflictResolver2 owner, HgRepositoryNode changeset, HgPendingMessage selection) {
        super();
        this.owner = owner;
        this.changeset = changeset;
        this.selection = selection;
    }

    @Override
    protected void onConfirmed() {
        CommitWithMessage commit = new CommitWithMessage(changeset, selection);
        owner.runner.getSettings().execute(commit, new BaseOutputSource("Commit"));
    }
}
