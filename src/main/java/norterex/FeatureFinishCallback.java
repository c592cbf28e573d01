/*
 * When the finish-feature dialog is confirmed, asks that dialog to build the finish operation from
 * the runner's repository, feature config and first loader, then queues it under a "Finish
 * Feature" output source.
 */
package norterex;

class FeatureFinishCallback extends ConfirmOrDeclineAction {
    final FinishFeatureDialog action;
    final FeatureFinishRunner owner;

    FeatureFinishCallback(FeatureFinishRunner runner, FinishFeatureDialog dialog) {
        super();
        owner = runner;
        action = dialog;
    }

    @Override
    protected void onConfirmed() {
        AbstractEnvironmentAction operation = action.createFinishOperation(owner.owner.repository, owner.featureRef, owner.owner.firstLoader);
        owner.owner.factory.executor.getTaskQueue().execute(operation, new BaseOutputSource("Finish Feature"));
    }
}
