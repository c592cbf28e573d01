/*
 * Confirmation callback for IntegrateDevelopPage. It reaches the snapshot and base branch through
 * OperationResult's ReleaseOperation, and the options and task queue through that operation's
 * IntegrateDevelopCommand, then queues the operation the page builds.
 */
package norterex;

class IntegrateBranchJob extends ConfirmOrDeclineAction {
    final OperationResult parent;

    final IntegrateDevelopPage dialog;

    final DialogParent dialogParent;

    IntegrateBranchJob(final OperationResult parent, final IntegrateDevelopPage dialog, final DialogParent monitor) {
        this.parent = parent;
        this.dialog = dialog;
        this.dialogParent = monitor;
    }

    @Override
    protected void onConfirmed() {
        final AbstractEnvironmentAction operation =
            dialog.createOperation(parent.owner.commit, parent.owner.baseBranch, parent.owner.parent.options, dialogParent);
        // The output of the queued run is handled with the pull patterns under the key
        // "gitflow.integrate".
        parent.owner.parent.context.getTaskQueue().execute(operation,
            new BaseOutputSource("Integrate '" + parent.repository.getDevelopBranch() + "'").setResultHandler(
                OutputPatterns.forPull("gitflow.integrate", parent.owner.parent.context.getSuppressionStore())));
    }
}
