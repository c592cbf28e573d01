/*
 * Confirmation callback that, once the user accepts, runs a cherry-pick of the stored revision
 * onto the stored root through the owner context's settings, with output labelled by the
 * cherry-pick name.
 */
package norterex;

class CherryPickTask extends ConfirmOrDeclineAction {
    final RepoState commit;
    final TextSource2 revision;
    final CherryPickAction owner;

    CherryPickTask(CherryPickAction owner, RepoState commit, TextSource2 revision) {
        this.owner = owner;
        this.commit = commit;
        this.revision = revision;
    }

    @Override
    protected void onConfirmed() {
        CherryPickOperation operation = new CherryPickOperation(this.commit, this.revision);
        owner.context.getSettings().execute(operation, new BaseOutputSource(CherryPickTexts.rawName()));
    }
}
