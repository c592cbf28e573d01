/*
 * When the ignore-file dialog is confirmed, queues a FileTaskFactory for the selected file, with a
 * callback that makes the command's runner handle the repository directory.
 */
package norterex;

import java.io.File;

class OpenIgnoreFileTask extends ConfirmOrDeclineAction {
    final EditIgnoreFileDialog task;
    final IgnoreFileCommand owner;

    OpenIgnoreFileTask(IgnoreFileCommand command, EditIgnoreFileDialog dialog) {
        super();
        owner = command;
        task = dialog;
    }

    @Override
    protected void onConfirmed() {
        File file = task.getSelectedFile();
        owner.dispatcher.setRunner(new FileTaskFactory(file, owner.context, () -> {
            owner.gitRunner.handleFile(owner.repository.getDirectory());
        }));
    }
}
