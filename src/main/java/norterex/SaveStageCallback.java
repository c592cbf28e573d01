/*
 * Starts the save of the index editor's result: each launch queues a SaveMergeResultTask for the
 * owner's repository on the owner's task queue, with output titled "Save Stage" and no success
 * message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SaveStageCallback implements SolverLauncher {
    final RepositoryCompareRunner owner;

    SaveStageCallback(RepositoryCompareRunner owner) {
        this.owner = owner;
    }

    @Override
    public void launch(boolean left, boolean right, DialogParent parent, @NotNull ConflictCallback selection) {
        this.owner.taskRunner.execute(
                new SaveMergeResultTask(this.owner.repository, left, right, selection),
                new BaseOutputSource("Save Stage").setSuccessMessage(null).setFollowUpAction(parent)
        );
    }
}
