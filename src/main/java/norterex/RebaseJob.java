package norterex;

/**
 * Runs the rebase after the confirmation dialog has been accepted.
 */
class RebaseJob extends ConfirmOrDeclineAction {

    final TextSource2 targetRevision;
    final RefName baseCommit;
    final RebaseRunnable runnable;

    RebaseJob(RebaseRunnable runnable, TextSource2 targetRevision, RefName baseCommit) {
        this.runnable = runnable;
        this.targetRevision = targetRevision;
        this.baseCommit = baseCommit;
    }

    @Override
    protected void onConfirmed() {
        // The second argument is null, so only the target revision is given to RebaseOntoOperation. The
        // ref name is used only in the output title.
        RebaseOntoOperation action = new RebaseOntoOperation(runnable.repository, null, true, targetRevision);
        runnable.action.rebaseTarget.getSettings().execute(action,
                new BaseOutputSource(RebaseAction.buildTitleText(baseCommit)));
    }
}
