/*
 * Background task that saves one conflict's merge result. It can stage the index state through
 * ConflictFileWriter and can write the working-tree file through the callback. After each step it
 * reports the changed path and refreshes the UI as needed. A cancel flag records whether a step
 * failed part-way, and finish always runs on the UI thread with that flag, even when the task
 * throws.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SaveMergeResultTask extends RepositoryGroupedTask {
    private final boolean applyState;
    private final boolean saveFile;
    private final ConflictCallback callback;
    private final File file;

    public SaveMergeResultTask(@NotNull Changeset changeset, boolean applyState, boolean saveFile, @NotNull ConflictCallback callback) {
        // The changeset is wrapped as a one-item group before the null checks, because the super
        // call has to come first.
        super(Collections.singleton(changeset));
        if (changeset == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            this.applyState = applyState;
            this.saveFile = saveFile;
            this.callback = callback;
            this.file = changeset.getFile();
        }
    }

    @Override
    protected void executeGroup(List list, ClientEnvironment env, OutputLineSink sink, CollectionChangeListener changes, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
        // The group is expected to hold exactly one path, the one for this changeset.
        Assertions.check(list.size() == 1);
        CancelCallback cancelCallback = new CancelCallback();
        UnixPath path = (UnixPath) list.get(0);

        try {
            IndexState state;
            if (this.applyState) {
                state = this.callback.createState();
                // The flag is set to true just before the index write and cleared only after it
                // returns. If writeMerged throws, finish receives true and skips the follow-up
                // runnable.
                cancelCallback.getAndSet(true);
                ConflictFileWriter.writeMerged(path, state, env, sink.getOutputMode());
                cancelCallback.getAndSet(false);
                changes.notifyItemChanged(path, DepthLevel.EMPTY, false);
                // Waits on the UI thread for the index watcher to refresh before the file save
                // starts.
                UiThread.syncExec(() -> {
                    this.callback.refresh();
                });
            }

            if (this.saveFile) {
                try {
                    this.callback.writeFile(this.file);
                } catch (IOException ex) {
                    // A failed file write sets the flag, so finish skips the follow-up before the
                    // error is rethrown as NorteRexException.
                    cancelCallback.getAndSet(true);
                    throw new NorteRexException("Could not save the working tree state.", ex);
                }

                changes.notifyItemChanged(path, DepthLevel.EMPTY, false);
            }
        } finally {
            // Runs asynchronously on the UI thread on every exit path, passing the final flag
            // value.
            UiThread.asyncExec(() -> {
                this.callback.finish(cancelCallback.read());
            });
        }

    }
}
