/*
 * On confirmation of the Push To dialog, takes the cache the dialog prepared and queues one
 * PushTask on the owner's host task queue with git.push progress settings.
 */
package norterex;

class PushConfirmAction extends ConfirmOrDeclineAction {
    final PushToDialog pushDialog;
    final DialogParent dialogParent;
    final PushAction owner;

    PushConfirmAction(final PushAction owner, final PushToDialog pushDialog, final DialogParent progress) {
        this.owner = owner;
        this.pushDialog = pushDialog;
        this.dialogParent = progress;
    }

    @Override
    protected void onConfirmed() {
        RepoIssueCache cache = this.pushDialog.getCache();
        this.owner.host.getTaskQueue().execute(new PushTask(cache, this.dialogParent),
                JiraPushAction
                .createObjectProgress("Push", "git.push", this.owner.host.getSuppressionStore(), false));
    }
}
