package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
    this.owner.updateNodes();
    this.owner.event(Collections.emptySet());
    if (this.context != null) {
      this.context.refresh();
    }
  }

  /**
   * Gives the repository node and a child node for each directory below it the model's state and
   * files; directories the model no longer holds lose their nodes.
   */
  private static void copyNodes(@NotNull TreeController session, @NotNull RepositoryTreeNode top) {
    Map<UnixPath, RepositoryTreeNode> nodes = new HashMap<>();
    nodes.put(UnixPath.ROOT, top);
    session.traverse(UnixPath.ROOT, (state, files, directories, parent) -> {
      RepositoryTreeNode node = nodes.get(state.getModelPath());
      node.setRepository((FileBacked) state);
      node.setItems(files);
      Set<RepositoryTreeNode> kept = new HashSet<>();
      for (ManagedRepository directory : (Collection<ManagedRepository>) directories) {
        UnixPath path = directory.getModelPath();
        RepositoryTreeNode child = node.findChild(path.getName());
        if (child == null) {
          child = node.addFileChild(path, path.getName());
        }
        kept.add(child);
        nodes.put(path, child);
      }
      node.retainChildren(kept);
      return true;
    }, Level2.ZERO, false, true);
  }

  @Override
  public void onFileChanged(@NotNull FileModel fileModel, boolean showRates) {
    // Sent before the model refreshes; the table follows once the refresh is done.
  }

  @Override
  public void onItemChanged(@NotNull TreeController itemController, boolean showRates) {
    update(itemController);
  }

  @Override
  public void onItemUpdated(@NotNull TreeController itemController, boolean changed) {
    update(itemController);
  }

  /**
   * Called by the refresh, which holds the model's write lock: the model's open node takes over its
   * directories and files on the UI thread through the refresh's session, so the tree shows the
   * directories and the table lists the files of the selected one; the table follows later.
   */
  private void update(@NotNull TreeController session) {
    UiThread.syncExecUnless(() -> {
      RepositoryTreeNode node = this.owner.findNode(session.getRoot());
      if (node != null) {
        copyNodes(session, node);
      }
    }, this.owner);
    request();
  }
}
