/*
 * Refresh task for one local repository. With no paths it updates the revision through the session
 * store; otherwise it recounts nodes; then it runs the optional callback. Tasks for the same
 * repository merge by concatenating their paths. A wrapped failure is turned into a
 * NorteRexException and rethrown, and is also shown in an error dialog when a dialog parent was
 * given.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StatusRefreshTask extends AbstractRefreshTask {
  private final LocalRepository target;
  private final Collection paths;
  private final SessionFactory store;
  private final RefreshDoneCallback callback;
  private final ActionHandler errorHandler;
  private final DialogParent progress;

  public StatusRefreshTask(@NotNull final LocalRepository target, final Collection paths, final boolean priority, @NotNull final SessionFactory store, @Nullable final RefreshDoneCallback callback, @NotNull final ActionHandler errorHandler, @Nullable final DialogParent progress) {
    super(target, paths, priority);
    this.target = target;
    this.paths = paths;
    this.store = store;
    this.callback = callback;
    this.errorHandler = errorHandler;
    this.progress = progress;
  }

  @Override
  @SneakyThrows
  public void execute(@NotNull final Runnable runnable) {
    // The given runnable runs before any refresh work and outside the try, so its failures are not
    // converted.
    runnable.run();
    try {
      try {
        // An empty path collection means a whole-repository revision update; any paths lead only
        // to countNodes.
        if (this.paths.isEmpty()) {
          this.target.updateRevision(this.store);
        }
        else {
          this.target.countNodes();
        }
        // Not reached when a ModelException is swallowed below, so the callback is skipped in that
        // case.
        if (this.callback != null) {
          this.callback.run();
        }
      }
      catch (ModelException ex) {}
    }
    catch (WrappedException e) {
      final Throwable cause = e.getCause();
      String detail = null;
      // Keeps the detail of a NorteRexException cause for the rethrown exception.
      if (cause instanceof NorteRexException) {
        detail = ((NorteRexException)cause).getDetail();
      }
      final NorteRexException exception = new NorteRexException(e, detail);
      if (this.progress != null) {
        // The dialog opens asynchronously on the UI thread while the exception is thrown at once
        // on this thread.
        UiThread.asyncExec(() -> ErrorDialogs.createErrorDialog(exception, "Refreshing", false, this.progress).show(dialogParent -> {
                // When the dialog closes, a user-visible executable failure makes the handler act
                // on the executable preference category.
                if (cause instanceof ExecutableException && ((ExecutableException)cause).isUserVisible()) {
                  this.errorHandler.execute(PreferenceCategory.EXECUTABLE, this.progress);
                }
                return;
              }));
      }
      // Thrown even when a dialog is shown, so the scheduler still sees the failure.
      throw exception;
    }
  }

  @Override
  public AbstractRefreshTask merge(final AbstractRefreshTask refreshTask13) {
    // Only tasks for the same repository instance may merge. The result keeps this task's
    // priority, callback, handler and dialog parent, and duplicates are kept: for example, [a]
    // merged with [b, a] gives [a, b, a]. Merging an empty-path task with a non-empty one turns a
    // revision update into a node count.
    Assertions.check(refreshTask13.getRepository() == this.target);
    final Collection paths = new ArrayList();
    paths.addAll(this.getPaths());
    paths.addAll(refreshTask13.getPaths());
    return new StatusRefreshTask(this.target, paths, this.isPriority(), this.store, this.callback, this.errorHandler, this.progress);
  }

  @Override
  public void cancel() {
  }
}
