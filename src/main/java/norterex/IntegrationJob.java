/*
 * Confirm callback for the integrate dialog. On confirm it queues an IntegrationRunner on the
 * view's task queue, with its output grouped under an "Integrate Pull Request" source. Only the
 * confirm path is handled here.
 */
package norterex;

class IntegrationJob extends ConfirmOrDeclineAction {

    final DialogParent dialogParent;
    final PullRequestIntegrateDialog dialog;
    final IntegrationAction parent;

    IntegrationJob(
        IntegrationAction parent,
        DialogParent progress,
        PullRequestIntegrateDialog dialog
    ) {
        this.parent = parent;
        this.dialogParent = progress;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {

        BaseOutputSource output = new BaseOutputSource("Integrate Pull Request");

        parent.parent.context.getTaskQueue().execute(
            new IntegrationRunner(this, parent.parent.repository, dialogParent), output);
    }

}
