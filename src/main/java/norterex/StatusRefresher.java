/*
 * Creates StatusRefreshTask instances for local repositories, all sharing one session store,
 * action handler and dialog parent. Added items are refreshed through the RefreshManager2 queue.
 * Removed items are refreshed synchronously on the calling thread.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusRefresher extends RefreshManager2 implements FileModelListener {
  private final SessionFactory store;
  private final ActionHandler handler;
  private final DialogParent dialogParent;

  public StatusRefresher(final String name, final ActiveTracker tracker, final SessionFactory store, final ActionHandler handler, final DialogParent progressSink, final TaskContext context) {
    super(name, tracker, context);
    this.store = store;
    this.handler = handler;
    this.dialogParent = progressSink;
  }

  public void refresh(final LocalRepository target, final Collection paths) {
    // Queues a plain refresh: not priority, no progress dialog and no callback.
    this.refresh(target, paths, false, false, null);
  }

  public void refreshSync(final LocalRepository target, final Collection paths) {
    // Runs on the caller's thread with an empty runnable and no dialog parent, so a failure is
    // thrown without any error dialog.
    new StatusRefreshTask(target, paths, false, this.store, null, this.handler, null).execute(Runnables.EMPTY);
  }

  public void refresh(@NotNull final LocalRepository target, @NotNull final Collection paths, final boolean priority, final boolean showProgress, @Nullable final RefreshDoneCallback callback) {
    // The dialog parent is passed only when showProgress is set, and it also decides whether a
    // failure opens an error dialog.
    this.refresh(new StatusRefreshTask(target, paths, priority, this.store, callback, this.handler, showProgress ? this.dialogParent : null));
  }

  @Override
  public void onItemsRemoved(final FileModel model, final Collection nodes) {
    this.refreshSync((LocalRepository)model, nodes);
  }

  @Override
  public void onItemsAdded(final FileModel model, final Collection nodes) {
    this.refresh((LocalRepository)model, nodes);
  }
}
