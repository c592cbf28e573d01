/*
 * Once the rename dialog is confirmed, parses the entered name as a UnixPath and queues a
 * RenameFileTask that moves the changeset there.
 */
package norterex;

class RenameCallback extends ConfirmOrDeclineAction {
    final AbstractRenameDialog dialog;
    final Changeset file;
    final RenameCommand owner;

    RenameCallback(RenameCommand command, AbstractRenameDialog renameDialog, Changeset changeset) {
        this.owner = command;
        this.dialog = renameDialog;
        this.file = changeset;
    }

    @Override
    protected void onConfirmed() {
        String name = this.dialog.getNewName();
        this.owner.context.getTaskQueue().execute(new RenameFileTask(this.file, UnixPath.fromString(name)), new BaseOutputSource("Rename"));
    }
}
