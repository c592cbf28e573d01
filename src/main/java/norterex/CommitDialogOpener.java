/*
 * Runs on the event thread after CommitStatusProvider's background check. It collects the pending
 * message, the Detect moves toggle and the change status from the provider's owner, then opens a
 * non-merge CommitDialog, whose confirmation goes to CommitJob.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitDialogOpener implements EdtResult {
    final LogEntry commit;
    final String disabledReason;
    final CommitStatusProvider creator;

    CommitDialogOpener(CommitStatusProvider creator, LogEntry commit, String disabledReason) {
        this.creator = creator;
        this.commit = commit;
        this.disabledReason = disabledReason;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            HgPendingMessage pendingMessage = creator.owner.analyzeConflict(creator.changeset);
            OnOffState onOffState = creator.owner.conflictSource.createToggle(creator.changeset);
            ChangeStatus2 status = creator.owner.conflictSource.getChangeStatus();
            // Without a HEAD log entry, neither an amend message nor a repository node is passed.
            // disabledReason becomes headMessage, which disables Amend when it is non-null.
            CommitDialog dialog = new CommitDialog(creator.file, creator.enabled, false, commit != null ? commit.getId() : null,
                    disabledReason, creator.owner.fileOps, commit != null ? creator.changeset : null,
                    creator.owner.commands, creator.owner.statusSource, onOffState, status, pendingMessage, creator.owner.progress,
                    creator.owner.runner.getDialogParent());
            // The same pendingMessage instance goes to the dialog and to CommitJob, so the
            // committed text is the one the dialog edited.
            dialog.show(new CommitJob(this, dialog, pendingMessage));
        }
    }
}
