/*
 * Confirmed step of rebase-to-head: the head revision is read from the log model only when the
 * user confirms, and the operation, given the selected commit and that head, runs through the view
 * context's settings.
 */
package norterex;

class RebaseToHeadJob extends ConfirmOrDeclineAction {

    final TextSource2 headRevision;
    final RebaseToHeadRunnable parent;

    RebaseToHeadJob(RebaseToHeadRunnable parent, TextSource2 headCommit) {
        this.parent = parent;
        this.headRevision = headCommit;
    }

    @Override
    protected void onConfirmed() {
        TextSource2 targetRevision = parent.action.rebaseOptions.getLog().getGraphSource().getRepo().getHeadInfo().getRevision();
        RebaseOntoOperation action = new RebaseOntoOperation(parent.repository, headRevision, true, targetRevision);
        parent.action.rebaseTarget.getSettings().execute(action,
                new BaseOutputSource("Rebase to HEAD"));
    }
}
