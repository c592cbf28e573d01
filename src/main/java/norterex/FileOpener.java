/*
 * Opens a file in the log view by finding the open registry whose model knows that file.
 * handleFile schedules the open task on the view's busy state, while loadFile runs the task at
 * once and returns its result. Both methods walk the repository tree's open objects in order and
 * stop at the first match.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class FileOpener implements FileHandler2 {
    final LogView4 owner;

    FileOpener(LogView4 logView4) {
        this.owner = logView4;
    }

    @Override
    public void handleFile(File file) {
        // The first registry whose model knows the file wins. Unlike loadFile, a file that only
        // matches a registry's directory is ignored here.
        for (ModelRegistry2 modelRegistry2 : (List<ModelRegistry2>) this.owner.repositoryTree.getOpenObjects()) {
            LogModel logModel = modelRegistry2.findModel(file);
            if (logModel != null) {
                // The task is scheduled, not run here, and starts with no selection and the empty
                // mode.
                this.owner.busyState.schedule(this.owner.createOpenTask(modelRegistry2, logModel.getRepository(), null, ResultPair.EMPTY, false));
                return;
            }
        }
    }

    @Override
    @Nullable
    public EdtResult loadFile(File file) throws OperationCancelledException {
        for (ModelRegistry2 modelRegistry2 : (List<ModelRegistry2>) this.owner.repositoryTree.getOpenObjects()) {
            LogModel logModel = modelRegistry2.findModel(file);
            if (logModel != null) {
                try {
                    // Runs on the calling thread with no progress reporting and a token that never
                    // cancels. A task cancellation is still rethrown, wrapped in the operation
                    // exception.
                    return this.owner.createOpenTask(modelRegistry2, logModel.getRepository(), null, ResultPair.EMPTY, false).run(ProgressMonitor.NO_OP, CancelToken.NEVER);
                } catch (TaskCancelledException e) {
                    throw new OperationCancelledException(e);
                }
            } else if (file.equals(modelRegistry2.getDirectory())) {
                try {
                    return this.owner.createOpenTask(modelRegistry2, modelRegistry2.getRoot(), null, ResultPair.EMPTY, false).run(ProgressMonitor.NO_OP, CancelToken.NEVER);
                } catch (TaskCancelledException e2) {
                    throw new OperationCancelledException(e2);
                }
            }
        }
        // Null means no open registry has a model for the file or has it as its directory.
        return null;
    }
}
