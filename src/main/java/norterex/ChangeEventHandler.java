/*
 * Records each status callback in the model tree. onEntry adds a HistoricalChange under the node
 * of the entry's parent directory. onStatusChange replaces the state of the node found at the
 * context's ref joined with the entry name by a LocalFileChange, keeping the earlier inclusion
 * level. The tree, context and option are fixed at construction and shared by both callbacks.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class ChangeEventHandler implements StatusListener2 {

  private final ModelTree tree;
  private final NodeContext context;
  private final int option;

  public ChangeEventHandler(
    @NotNull
    ModelTree tree,
    @NotNull
    NodeContext context,
    int option
  ) {
    if (tree == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (context == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else {
      this.tree = tree;
      this.context = context;
      this.option = option;
    }
  }

  @Override
  public void onEntry(StatusEntry2 status) {
    UnixPath path = status.getPath();
    ChangeStatus type = status.getWtStatus();
    long size = status.getSize();
    long time = status.getModifiedTime();
    boolean exists = status.isOnDisk();
    // The entry's path is passed as both the first and the third path argument, and the
    // construction option is forwarded unchanged.
    HistoricalChange change = new HistoricalChange(path, status.getRepositoryPath(), path, this.context, type, exists, false, size, time, this.option);
    // The change goes to the node of the parent directory, not to a node for the path itself.
    UnixPath pathParent = path
      .requireParent();

    ModelNode2 node2 = tree.getNode(pathParent);
    node2.addEntry(change, true);
  }

  @Override
  public void onStatusChange(FileStatusEntry entry) {
    UnixPath path = entry.getName();
    UnixPath nodePath = UnixPath.join(this.context.getRef(), path);
    ModelNode2 node2 = this.tree.getNode(nodePath);
    // An earlier LocalChange state carries its inclusion level into the new state, so a refresh
    // keeps it. A node without state falls back to ChangeLevel.NONE, and a state of another type
    // fails the cast.
    LocalChange unchangedChangeObj = null;
            if (node2.hasState()) {
              unchangedChangeObj = (LocalChange) node2.getState();
            }
            ChangeLevel inclusion = unchangedChangeObj != null ? unchangedChangeObj.getInclusion() : ChangeLevel.NONE;
    node2.setState(
      new LocalFileChange(nodePath, entry.getRepositoryPath(), path, this.context, entry.getStatus(), inclusion, this.option));
    node2.filterEntries((Predicate) null);

    // The node is locked only after its state and entries have been updated.
    node2.setLocked(true, false);
  }
}
