/*
 * Turns tree-table selection into RefTree selection. run creates a loader and attaches it to the
 * listener list. Each notification is cast to RepoScanner2 and forwarded to RefTree.select.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class SelectionLoader extends SelectionTracker {

  private final RefTree owner;

  public static void run(RefTree owner, RepositoryTreeTable tree, ListenerList listeners) {
    new SelectionLoader(owner, tree).attach(listeners);
  }

  private SelectionLoader(RefTree owner, RepositoryTreeTable tree) {
    super(tree);
    this.owner = owner;
  }

  protected void selectNode(@Nullable RepoScanner2 node, boolean deferred) {
    // A node becomes a DirectoryRepository for its directory along with its dirty flag. A null
    // node clears the selection with false.
    owner.select(node != null ? new DirectoryRepository(node.getDirectory()) : null,
                 node != null && node.hasDirtyEntry(), deferred);
  }

  @Override
  protected void notifySelection(@Nullable ActionTarget target, boolean deferred) {
    selectNode((RepoScanner2)target, deferred);
  }

}
