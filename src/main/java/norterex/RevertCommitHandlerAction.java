package norterex;

import java.util.Collections;

/**
 * Reverts the single commit chosen in the dialog, using the dialog's commit choice.
 */
class RevertCommitHandlerAction extends ConfirmCallback {
    final RevertDialog revertAction;
    final OpenRepository commit;
    final RevertHandler2 owner;

    RevertCommitHandlerAction(RevertHandler2 owner, final RevertDialog revertAction, final OpenRepository commit) {
        super();
        this.owner = owner;
        this.revertAction = revertAction;
        this.commit = commit;
    }

    @Override
    protected void onConfirm() {
        TextSource2 hashId = revertAction.getSelectedCommit();

        // Exactly one commit is reverted, and whether it is committed depends on the dialog's
        // commit option.
        RevertCommand command = new RevertCommand(commit,
                Collections.singletonList(hashId),
                revertAction.isCommitEnabled(), owner.commitMonitor, owner.services.getStateUpdater());
        owner.services.getJobQueue().submit(command, new TaskName("Revert"));
    }
}
