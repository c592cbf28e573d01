/*
 * Runs the backout after confirmation. It builds a BackoutOperation from the stored root and
 * revision and executes it through the owning action's settings, with output labelled by
 * RevertTexts.rawName().
 */
package norterex;

class BackoutJob extends ConfirmOrDeclineAction {

    final RepoState root;
    final TextSource2 commit;
    final BackoutAction owner;

    BackoutJob(BackoutAction owner, RepoState root, TextSource2 commit) {
        this.owner = owner;
        this.root = root;
        this.commit = commit;
    }

    @Override
    protected void onConfirmed() {
        final BackoutOperation operation = new BackoutOperation(this.root, this.commit);
        this.owner.settings.getSettings().execute(operation, new BaseOutputSource(RevertTexts.rawName()));
    }
}
