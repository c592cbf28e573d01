/*
 * Callback given to the target chooser: when a target is picked, it queues a CreateOperation bound
 * to this listener's result, with output titled Create and the third label.
 */
package norterex;

class TargetsListener implements TargetCallback {

    final TargetsResult result;

    final DialogParent dialogParent;

    TargetsListener(TargetsResult result,DialogParent parent) {
        this.result = result;
        this.dialogParent = parent;
    }

    @Override
    public void apply(RepositoryIdentity targetRepositoryIdentity, MergeRunner2 environment) {
        result.collector.prSync.actionContext.getTaskQueue().execute(new CreateOperation(this, environment, targetRepositoryIdentity), new BaseOutputSource(
                "Create " + result.collector.prSync.labels.getThird()));
    }

}
