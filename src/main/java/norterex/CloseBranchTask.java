/*
 * Confirmation callback that, when accepted, executes a close-head operation for the stored
 * repository and revision via the owner context's settings, with its output labelled Close Branch.
 */
package norterex;

class CloseBranchTask extends ConfirmOrDeclineAction {
    final RepositoryRoot repo;
    final TextSource2 revision;
    final CloseBranchAction owner;

    CloseBranchTask(CloseBranchAction owner, RepositoryRoot repo, TextSource2 revision) {
        this.owner = owner;
        this.repo = repo;
        this.revision = revision;
    }

    @Override
    protected void onConfirmed() {
        owner.context.getSettings().execute(new CloseHeadOperation(this.repo, this.revision), new BaseOutputSource("Close Branch"));
    }
}
