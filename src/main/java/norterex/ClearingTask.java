/*
 * Wraps a BackgroundTask so that, however the wrapped task ends, including by exception or
 * cancellation, the owning CompareUpdaterBase forgets the inputs it last scheduled. Name and
 * execution are delegated unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClearingTask implements BackgroundTask {

  final BackgroundTask delegate;
  final CompareUpdaterBase owner;

  ClearingTask(CompareUpdaterBase owner, BackgroundTask delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public String getName() {
    return this.delegate.getName();
  }

  @Override
  public void execute(@NotNull CancelToken cancelToken) throws TaskCancelledException {
    if (cancelToken == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // The finally block clears the owner's commit, paths and filter, so that the next
    // scheduleUpdate with the same inputs is not skipped as a duplicate.
    try {
      this.delegate.execute(cancelToken);
    } finally {
      this.owner.commit = null;
      this.owner.beforePath = null;
      this.owner.afterPath = null;
      this.owner.filter = null;
    }
  }
}
