/*
 * Once the save dialog is confirmed, schedules a CheckoutFileOperation with the chosen file and
 * before/after mode on the command's scheduler.
 */
package norterex;

import java.io.File;

class SaveFileCallback extends ConfirmOrDeclineAction {
    final SaveFileDialog dialog;
    final ChangeEntry3 request;
    final RepositoryRoot workTree;
    final SaveFileCommand owner;

    SaveFileCallback(SaveFileCommand owner, SaveFileDialog dialog, ChangeEntry3 request, RepositoryRoot workTree) {
        this.owner = owner;
        this.dialog = dialog;
        this.request = request;
        this.workTree = workTree;
    }

    @Override
    protected void onConfirmed() {
        // getSelectedFile throws if the dialog closed without a save button storing a file.
        File file = this.dialog.getSelectedFile();
        boolean saveBefore = this.dialog.isSaveBefore();
        this.owner.context.schedule(new CheckoutFileOperation(this.request, file, saveBefore, this.workTree, this.owner.environment));
    }
}
