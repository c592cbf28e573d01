/*
 * Receives the result of a DiffTask and stores it, with its origin file, in the owning updater's
 * model. isDisposed reports the state of the owner's Disposable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CompareListener implements ContentCallback {

  final CommitCompareUpdater owner;

  CompareListener(CommitCompareUpdater owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(@NotNull ConflictRegion key, @NotNull DiffResult results) {
    if (key == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (results == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // Results arriving after disposal are dropped; isActive also checks that this runs on the SWT
    // thread.
    if (!this.owner.isActive()) {
      return;
    }
    this.owner.model.setCompareFile(results, key);
  }

  @Override
  public boolean isDisposed() {
    return this.owner.disposable.isDisposed();
  }
}
