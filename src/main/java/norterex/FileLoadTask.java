/*
 * An editor file that runs the owning factory's onFinish action every time its view is updated,
 * right after the base update.
 */
package norterex;

import java.io.File;

class FileLoadTask extends EditorFile {

    final FileTaskFactory owner;

    FileLoadTask(FileTaskFactory owner, File file, TextCodec codec, LineEnding viewer) {
        super(file, codec, viewer);
        this.owner = owner;
    }

    @Override
    protected void updateView() {
        super.updateView();
        owner.onFinish.run();
    }

}
