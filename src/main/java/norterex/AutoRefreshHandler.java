/*
 * Listens for tree item changes and refreshes the changes view, scrolled to its first change, when
 * the changed paths include the index path of the change currently shown. Instances are only made
 * through the static register call, which adds one to the given listener list.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Auto refresh handler
 */
final class AutoRefreshHandler extends CoalescingTask implements FileItemChangeListener {

  private final ChangesViewModel owner;

  public static void register(ChangesViewModel owner, ListenerList listeners) {
    listeners.addListener(new AutoRefreshHandler(owner));
  }

  private final ChangedFilesCollector pendingPaths = new ChangedFilesCollector();
  
  private AutoRefreshHandler(ChangesViewModel owner) {
    super(100, true, owner);
    this.owner = owner;
  }

  @Override
  protected void doRun() {
    owner.refreshView(ScrollMode.TO_FIRST_CHANGE);
  }

  @Override
  public void onFileChanged(@NotNull FileModel file, boolean refresh) {
    
  }

  @Override
  public void onItemChanged(@NotNull TreeController data, boolean transaction) {
    FileChange current = (FileChange) owner.getFile();
    // With no change shown, there is no path to match against, so the event is ignored.
    if (current == null)
      return;
    UnixPath root = current.getIndexPath();
    boolean follow = true, allowRootRefresh = false;
    Collection<UnixPath> files = pendingPaths.collectChangedFiles(data, follow, allowRootRefresh);
    // Only changes touching the shown file's own index path trigger the coalescing task; changes
    // to other paths are dropped.
    if (files.contains(root))
      request();
  }
}
