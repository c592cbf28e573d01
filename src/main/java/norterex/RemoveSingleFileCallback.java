/*
 * Once the checkbox dialog for an ignored or untracked item is confirmed, queues removal of that
 * one changeset with local deletion enabled.
 */
package norterex;

import java.util.Collections;

class RemoveSingleFileCallback extends ConfirmOrDeclineAction {
    final Changeset file;
    final RemoveFilesCommand owner;

    RemoveSingleFileCallback(RemoveFilesCommand command, Changeset changeset) {
        this.owner = command;
        this.file = changeset;
    }

    @Override
    protected void onConfirmed() {
        this.owner.context.getTaskQueue().execute(new RemoveFilesTask(Collections.singletonList(this.file), true), new BaseOutputSource("Remove"));
    }
}
