/*
 * Runs a `ModificationPopulator` as a background task and clears the owner's pending location when
 * it ends, including when it throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OriginUpdateTask implements BackgroundTask {

    final ModificationPopulator task;
    final OriginUpdater owner;

    OriginUpdateTask(OriginUpdater owner, ModificationPopulator task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public String getName() {
        return task.getName();
    }

    @Override
    public void execute(@NotNull CancelToken cancel) {
        if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        try {
            task.execute(cancel);
        } finally {
            // Locks the owner, like the synchronized blocks in `OriginUpdater` that read and set
            // `pending`.
            synchronized (owner) {
                owner.pending = null;
            }
        }
    }

}
