/*
 * Adapts RevertAction to ItemDetails elements by taking the commit id of each item.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class RevisionListProvider extends RevertAction<ItemDetails> {
  final RevisionListAction owner;

  RevisionListProvider(final RevisionListAction action,
                       final ViewActionContext context,
                       final BranchCallback branchCallback) {
    super(context, branchCallback);
    owner = action;
  }

  @Nullable
  protected TextSource2 toCommit(final ItemDetails commit) {
    // Returns whatever the item holds, which may be null.
    return commit.getCommit();
  }
}
