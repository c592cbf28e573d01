/*
 * Wraps a ModificationPopulator as a BackgroundTask and, when it finishes or fails, clears the
 * owning FileListUpdater's populatedKey under the owner's lock. This lets a later update start a
 * new population.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PopulateTask implements BackgroundTask {

  final ModificationPopulator task;
  final FileListUpdater owner;

  PopulateTask(FileListUpdater owner, ModificationPopulator task) {
    this.owner = owner;
    this.task = task;
  }

  @Override
  public String getName() {
    return this.task.getName();
  }

  @Override
  public void execute(@NotNull CancelToken cancelToken) {
    if (cancelToken == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Clearing happens in finally, so an exception from the populator still releases the key.
    try {
      this.task.execute(cancelToken);
    } finally {
      synchronized (this.owner) {
        this.owner.populatedKey = null;
      }
    }
  }
}
