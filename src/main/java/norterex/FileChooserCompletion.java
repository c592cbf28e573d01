/*
 * Outcome handler for the FileAction run on a chosen file: success passes the file to the
 * consumer, failure reopens FileChooser's dialog with the same file suggested, so the user can
 * pick again.
 */
package norterex;

import java.io.File;

class FileChooserCompletion extends ChangeSink {
    final FlushingConsumer callback;
    final File file;
    final DialogParent dialogParent;
    final FileChooser owner;

    FileChooserCompletion(final FileChooser owner, final FlushingConsumer callback, final File file, final DialogParent reporter) {
        this.owner = owner;
        this.callback = callback;
        this.file = file;
        this.dialogParent = reporter;
    }

    @Override
    public void onSuccess() {
        callback.consume(this.file);
    }

    @Override
    public void onFailure() {
        owner.showDialog(this.file, this.dialogParent, this.callback);
    }
}
