/*
 * Repository operation that points a bookmark at the chosen commit and then updates the working
 * copy to that bookmark. The bookmark and commit come from the owning MoveBookmarkTask, and the
 * clean flag picks the checkout mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MoveBookmarkOperation extends KeySetOperation {

  final boolean clean;
  final MoveBookmarkTask owner;

  MoveBookmarkOperation(
      MoveBookmarkTask owner, RepositoryRoot item, boolean abort) {
    super(item);
    this.owner = owner;

    this.clean = abort;
  }

  @Override
  protected void applyToFile(@NotNull Changeset set,
      @NotNull CommandSession bus, @NotNull OutputLineSink log,
      @NotNull PathChangeListener writer, @NotNull ProgressMonitor monitor,
      @NotNull CancelToken callback) throws NorteRexException {

    if(set == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }
    if(bus == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }
    if(log == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "2"));
    }
    if(writer == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "3"));
    }
    if(monitor == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "4"));
    }
    if(callback == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "5"));
    }

    // The bookmark is set first so that the update below targets its new commit; this step uses
    // CancelToken.NEVER instead of the caller's token.
    bus.bookmark().setBookmark(this.owner.bookmark, this.owner.commit.getRevision(),
        log.getOutputMode(), CancelToken.NEVER);

    // CLEAN when the dialog's throw-away choice was set, CHECK otherwise; failures surface as
    // NorteRexException from this method.
    bus.update().update(
        this.clean ? CheckoutMode.CLEAN : CheckoutMode.CHECK,
        this.owner.bookmark, log.getOutputMode(), monitor, callback);
  }
}
