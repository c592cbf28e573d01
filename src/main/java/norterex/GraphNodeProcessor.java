/*
 * Turns each visited history node into a DetailsNode and collects the nodes in visit order. Nodes
 * and their parents are looked up or created through the shared labelMap. Commit details are
 * loaded from nodeMap snapshots where one exists, and each node's selection is filled from the
 * file set.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class GraphNodeProcessor implements NodeProcessor {
  int nextIndex;
  final Map nodeMap;
  final Map labelMap;
  final ChainLink context6;
  final List results;
  final FileSet graph;
  final BranchTracking output;

  GraphNodeProcessor(Map nodeMap, Map labelMap, ChainLink context, List results, FileSet graph,
                     BranchTracking output) {
    this.nodeMap = nodeMap;
    this.labelMap = labelMap;
    this.context6 = context;
    this.results = results;
    this.graph = graph;
    this.output = output;
  }

  @Override
  public boolean process(@NotNull HistoryNode commitNode) {
    HashedObjectId nodeId = commitNode.getNode();
    CommitSnapshot snapshot = (CommitSnapshot) this.nodeMap.get(nodeId);
    DetailsNode detailsNode = GraphLoader.getOrCreateNode(nodeId, this.labelMap, this.context6);
    // Commit data is loaded only when nodeMap holds a snapshot for this id; otherwise the node
    // keeps its current content.
    if (snapshot != null) {
      detailsNode.load(CommitInfos.toCommitInfo(snapshot.getCommit()));
      detailsNode.setDetailsModel(CommitItem.createNode(snapshot));
    }

    for (HashedObjectId parentId : commitNode.getParents()) {
      CommitSnapshot parentSnapshot = (CommitSnapshot) this.nodeMap.get(parentId);
      // A parent that has a snapshot is keyed by the snapshot's id, and any other parent by its
      // raw id.
      detailsNode.addParent(GraphLoader.getOrCreateNode(parentSnapshot != null ? parentSnapshot.getId() : parentId,
          this.labelMap, this.context6));
    }

    // nextIndex grows by one per call, so the first processed node gets 0 and the next gets 1,
    // which records processing order.
    detailsNode.setLastModified(this.nextIndex++);
    this.results.add(detailsNode);
    GraphLoader.fillSelection(detailsNode, this.graph.get(nodeId), this.output);
    // Every call returns true.
    return true;
  }
}
