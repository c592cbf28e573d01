/*
 * Fills the model's list of changed files for the current log target, running a
 * ModificationPopulator in the background on its own DiffExecutorImpl. populatedKey names the key
 * whose population is under way. It is read and written under this object's lock, and PopulateTask
 * sets it back to null when the task ends. Updates are skipped when the model already shows the
 * log target and no other population is under way, or when that very target is being populated. An
 * incomplete target or a missing blame source stores an empty list under an all-null key.
 */
package norterex;

import java.util.ArrayList;
import java.util.Objects;

public class FileListUpdater {

    private static final Logger2 TASK_NAME = LoggerFactory.getLogger("deepgit.updating");
    private final DiffExecutor queue;
    private final DialogParent dialogParent;
    final BlameModel model;
    private final FileBackedCache sources;
    private final Disposable disposable;
    /**
     * Non-null only while a population task submitted here is pending or running; guarded by this
     * object's monitor.
     */
    CompareKey populatedKey;

    public FileListUpdater(final BlameModel model,
                           FileBackedCache sources,
                           TaskContext taskContext,
                           Disposable disposable,
                           DialogParent executor) {
        this.model = model;
        this.sources = sources;
        this.disposable = disposable;

        this.queue = new DiffExecutorImpl(taskContext);
        this.dialogParent = executor;
    }

    public void update() {
        if (!isActive()) {
            return;
        }

        CompareKey logTarget = this.model.getLogTargetOrNull();
        CompareKey commitTarget = this.model.getCommitTarget();
        CompareKey populating;
        // Read under the lock because PopulateTask clears it from the executor's thread.
        synchronized (this) {
            populating = this.populatedKey;
        }

        // Skipped when the commit target already equals the log target and either nothing is
        // running or the running population is for that same target.
        if (Objects.equals(logTarget, commitTarget)
                && (populating == null || Objects.equals(logTarget, populating))) {
            return;
        }

        // An incomplete target stores an empty list under a key whose three parts are null, so the
        // model drops the old file list.
        if (!logTarget.isComplete() || this.model.getBlameSource() == null) {
            this.model.setCommitFiles(new CompareKey(null, null, null), null, new ArrayList<ConflictRegion>());
            return;
        }

        // A population for this exact target is already under way, so no second task is started.
        if (Objects.equals(populating, logTarget)) {
            return;
        }

        TASK_NAME.debug("Populating files for " + logTarget);

        // Set before the task is submitted, so an update arriving before the task ends sees this
        // key.
        synchronized (this) {
            this.populatedKey = logTarget;
        }

        ReadOptions readOptions = new ReadOptions(this.model.getIgnoreBlankLines(), this.model.getCharset());
        ModificationPopulator task = new ModificationPopulator(Assertions.checkNotNull(logTarget.getCommit()),
                Assertions.checkNotNull(logTarget.getPath()), null, readOptions, this.sources,
                new FileListListener(this, logTarget), this.disposable, this.dialogParent);
        // PopulateTask clears populatedKey when the populator finishes or fails.
        this.queue.submit(new PopulateTask(this, task));
    }

    private boolean isActive() {
        UiThread.checkSwtThread();
        return !this.disposable.isDisposed();
    }
}
