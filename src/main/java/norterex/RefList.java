package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a repository as listed in the branch selection, in their given order.
 */
public class RefList {

  private final List<RefItem> items;

  public RefList(@NotNull List<RefItem> items) {
    this.items = items;
  }

  /**
   * Returns a new, modifiable list of the refs of all items.
   */
  @NotNull
  public List<CommitRefProvider> getItemList() {
    final List<CommitRefProvider> refs = new ArrayList<CommitRefProvider>(items.size());
    for (RefItem item : items) {
      refs.add(item.getRefPointer());
    }
    return refs;
  }

  /**
   * Returns the refs of the local branches, and with includeRemotes also of the remote-tracking
   * branches.
   */
  @NotNull
  public List<CommitRefProvider> getBranches(boolean includeRemotes) {
    final List<CommitRefProvider> refs = new ArrayList<CommitRefProvider>();
    for (RefItem item : items) {
      final BranchName name = item.getRefPointer().getRef();
      if (name.isBranch() || includeRemotes && name.isRemoteTracking(true)) {
        refs.add(item.getRefPointer());
      }
    }
    return refs;
  }
}
