/*
 * Tree visitor run after a local refresh. On the way down it empties ignored directories and
 * removes children and entries whose order differs from the current refresh count. On the way back
 * up it derives each directory's inclusion level from its children and pending entries, and
 * records any conflict in the shared callback.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Visits nodes and checks status
 */
final class StatusVisitor implements NodeVisitor {

  final int refreshCount;

  final CancelCallback callback;

  StatusVisitor(int refreshCount, CancelCallback callback) {
    this.refreshCount = refreshCount;
    this.callback = callback;
  }

  @Override
  public VisitResult visit(@NotNull NodeCollection data) {
    LocalFileChange node = (LocalFileChange) data.getOwner().getState();
    // An ignored directory loses all children and entries, and RECURSE is not returned for it.
    if (node.getFileStatus() == FileStatus.IGNORED) {
      data.clearAll();
      data.clearItems();
      return VisitResult.JUST_POST_VISIT;
    }
    List<ModelNode2> nodes = data.getMapValues();
    for (ModelNode2 child : nodes) {
      LocalFileChange state = (LocalFileChange) child.getState();
      // Children stamped with another order were not seen in this refresh, so they are dropped.
      if (state.getSortOrder() != refreshCount)
        data.removeItem(child);
    }
    List<HistoricalChange> historicalChanges = data.getSortedItems();
    for (HistoricalChange change : historicalChanges) {
      if (change.getSortOrder() != refreshCount)
        data.removeEntry(change);
    }
    return VisitResult.RECURSE;
  }

  @Override
  public void afterVisit(@NotNull NodeCollection data) {
    // Any child level other than NONE turns a NONE start into INDIRECT. For example, children
    // DIRECT then NONE give combine(NONE, DIRECT) = INDIRECT, and then combine(INDIRECT, NONE) =
    // INDIRECT.
    ChangeLevel inclusion = ChangeLevel.NONE;
    List<ModelNode2> nodes = data.getMapValues();
    for (ModelNode2 node : nodes) {
      LocalFileChange change = (LocalFileChange) node.getState();
      inclusion = ChangeLevel.combine(inclusion, change.getInclusion());
    }
    List<HistoricalChange> historicalChanges = data.getSortedItems();
    for (FileChange entry : historicalChanges) {
      // A pending entry forces DIRECT, overriding the level derived from children, and later
      // non-pending entries keep it.
      inclusion = LocalRepository.isPendingChange(entry) ? ChangeLevel.DIRECT : inclusion;
      if (entry.getCommit().getType() == StatusType.CONFLICT)
        callback.set(true);
    }
    // Stores the derived level on the owning node, which is skipped when the level is unchanged.
    LocalRepository.setInclusion(data.getOwner(), inclusion, refreshCount);
  }
}
