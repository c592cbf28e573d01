/*
 * When enabled, adds a marker node for an in-progress merge or rebase to a finished log graph. The
 * marker is attached to both working-copy parents and inserted first in the node list. During a
 * rebase, it is also attached to the rebase source, and the source is attached to the rebase
 * target.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MergeMarkers {
  /**
   * When false, addPendingNodes returns at once and the node list is unchanged.
   */
  private final boolean enabled;

  public MergeMarkers(boolean enabled) {
    this.enabled = enabled;
  }

  final void addPendingNodes(HgRepository repository, Map<TextSource2, GraphRevision> nodesByRev,
                             List<GraphRevision> nodes) {
    if (!enabled) return;
    WorkingState workingState = repository.getDirstate();
    if (repository.isMerging() || repository.isRebasing()) {
      RevisionPair rebaseState = workingState.getRebaseState();
      TextSource2 parent = workingState.getParent();
      TextSource2 mergeParent = workingState.getMergeParent();
      if (parent == null || mergeParent == null) return;
      List<GraphRevision> unfinished = new ArrayList<>();
      // The label depends only on whether rebase state exists.
      GraphRevision marker = GraphRevision.fromName(rebaseState != null ? "Rebasing (in progress)" : "Merging (not yet committed)");
      GraphRevision parentItem = nodesByRev.get(parent);
      if (parentItem != null) {
        unfinished.add(parentItem);
      }
      GraphRevision mergeParentItem = nodesByRev.get(mergeParent);
      if (mergeParentItem != null) {
        unfinished.add(mergeParentItem);
      }
      // The marker is added only when both parents are in the graph; otherwise the list stays
      // unchanged.
      if (unfinished.size() < 2) return;
      for (GraphRevision item : unfinished) {
        marker.attachTo(item);
      }
      nodes.add(0, marker);
      if (rebaseState == null) return;
      TextSource2 rebaseFrom = rebaseState.getFirst();
      GraphRevision rebaseFromItem = nodesByRev.get(rebaseFrom);
      // The source is linked only if it is in the graph and differs from both parents, so the
      // marker is never attached twice to one node.
      if (rebaseFromItem != null && !rebaseFrom.equals(parent) && !rebaseFrom.equals(mergeParent)) {
        marker.attachTo(rebaseFromItem);
        marker.addRelated(rebaseFromItem);
      }
      TextSource2 rebaseTo = rebaseState.getSecond();
      if (rebaseTo == null) return;
      GraphRevision rebaseToItem = nodesByRev.get(rebaseTo);
      // The link needs the source in the graph, and the target must differ from both parents and
      // from the source.
      if (rebaseFromItem != null && rebaseToItem != null
          && !rebaseTo.equals(parent)
          && !rebaseTo.equals(mergeParent)
          && !rebaseTo.equals(rebaseFrom)) {
        rebaseFromItem.attachTo(rebaseToItem);
        rebaseFromItem.addRelated(rebaseToItem);
      }
    }
  }
}
