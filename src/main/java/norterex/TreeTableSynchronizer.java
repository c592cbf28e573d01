package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener that the repository tree table registers on the file models of its tree: changes of a
 * model refresh the table, runs of events merged into one refresh, and refresh the action context
 * the table forwarded with handleMenu.
 */
final class TreeTableSynchronizer extends CoalescingTask implements ItemChangeListener {
  private final RepositoryTreeTable owner;
  @Nullable private RepoContext context;

  TreeTableSynchronizer(@NotNull RepositoryTreeTable owner) {
    super(100, true, owner);
    this.owner = owner;
  }

  /**
   * The context whose actions follow the table; null stops refreshing one.
   */
  void handleMenu(@Nullable RepoContext context) {
    this.context = context;
  }

  @Override
  protected void doRun() {
    this.owner.event(Collections.emptySet());
    if (this.context != null) {
      this.context.refresh();
    }
  }

  @Override
  public void onFileChanged(@NotNull FileModel fileModel, boolean showRates) {
    // Sent before the model refreshes; the table follows once the refresh is done.
  }

  @Override
  public void onItemChanged(@NotNull TreeController itemController, boolean showRates) {
    request();
  }

  @Override
  public void onItemUpdated(@NotNull TreeController itemController, boolean changed) {
    request();
  }
}
