/*
 * Runs when the RevertDialog is confirmed. It queues a RevertCommand for the single commit chosen
 * in the dialog, using the dialog's commit-after-revert flag and the handler's monitor and
 * suppression store.
 */
package norterex;

import java.util.Collections;

class RevertCommitHandlerAction extends ConfirmOrDeclineAction {
    final RevertDialog revertAction;
    final RepoScanner2 commit;
    final RevertHandler2 owner;

    RevertCommitHandlerAction(RevertHandler2 owner, final RevertDialog revertAction, final RepoScanner2 commit) {
        super();
        this.owner = owner;
        this.revertAction = revertAction;
        this.commit = commit;
    }

    @Override
    protected void onConfirmed() {
        // Read at confirmation time, so the dialog's final choice is used.
        TextSource2 hashId = revertAction.getRevertedCommit();

        RevertCommand command = new RevertCommand(commit,
                Collections.singletonList(hashId),
                revertAction.isCommitAfterRevert(), owner.commitMonitor, owner.context.getSuppressionStore());
        owner.context.getTaskQueue().execute(command, new BaseOutputSource("Revert"));
    }
}
