/*
 * Solver callback for one save started by ConflictSolveController.runSolver, holding the line
 * lists and flags captured at launch. createState encodes our lines with our commit as the writer
 * factory. writeFile exports their lines to the working-tree file. finish undoes what runSolver
 * did: it re-enables the disabled sides, clears busy and, unless told to skip, runs the follow-up
 * action.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class SolverCallbackImpl implements ConflictCallback {
    final LineList ourLines;
    final LineSeparator mergeResult;
    final LineList theirLines;
    final boolean ourChanged;
    final boolean theirChanged;
    final Runnable onDone;
    final ConflictSolveController owner;

    SolverCallbackImpl(ConflictSolveController owner, LineList ourLines,
                       LineSeparator mergeResult, LineList theirLines,
                       boolean ourChanged, boolean theirChanged,
                       Runnable onDone) {
        this.owner = owner;
        this.ourLines = ourLines;
        this.mergeResult = mergeResult;
        this.theirLines = theirLines;
        this.ourChanged = ourChanged;
        this.theirChanged = theirChanged;
        this.onDone = onDone;
    }

    @Override
    @NotNull
    public IndexState createState() {
        // Our commit is passed as the writer factory and the chosen separator as the config.
        IndexState state = new IndexState(this.ourLines, this.owner.ourCommit, this.mergeResult);
        if (state == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return state;
        }
    }

    @Override
    public void refresh() {
        // The index watcher is refreshed only while the host view still exists.
        if (!this.owner.host.isDisposed()) {
            this.owner.indexChanges.refresh();
        }
    }

    @Override
    public void writeFile(@NotNull File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Their lines are written with their commit and the chosen separator, and the file's
            // modification time is then set two seconds past the current time.
            ExportWriter.writeToFile(file, this.theirLines, this.owner.theirCommit, this.mergeResult);
            file.setLastModified(System.currentTimeMillis() + 2000L);
            // The work-tree watcher is refreshed on the UI thread; the call is tied to the host,
            // so the refresh runs only while the host is still available.
            UiThread.syncExecUnless(() -> {
                this.owner.workTreeChanges.refresh();
            }, this.owner.host);
        }
    }

    @Override
    public void finish(boolean skipCallback) {
        // The fields are copied into locals so the lambda below uses the values captured at
        // launch.
        boolean ourChanged = this.ourChanged;
        boolean theirChanged = this.theirChanged;
        Runnable onDone = this.onDone;
        UiThread.asyncExecUnless(() -> {
            if (ourChanged) {
                // Re-enables only the sides that runSolver disabled, based on the same flags.
                this.owner.host.setIndexEnabled(true);
            }

            if (theirChanged) {
                this.owner.host.setWorkTreeEnabled(true);
            }

            this.owner.setBusy(false);
            // The follow-up, such as closing after a save, runs only when the save did not fail
            // part-way.
            if (!skipCallback) {
                onDone.run();
            }

        }, this.owner.host);
    }
}
