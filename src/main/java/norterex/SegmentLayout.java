/*
 * Places each node of a segment into a column and row position, walking the segment in order and
 * carrying connector state from each node to the next. The first node only takes the indexer's
 * position. Every later node builds a ConnectorColumns from its predecessor, stops the
 * predecessor's connectors and gathers merges into its parents. It then splits, starts, moves and
 * frees connectors, picks the node's position and links merged and split connectors back.
 * ItemLookup supplies parents and nodes, NodeIndexer supplies positions and edge orders, and
 * EdgeComparator orders connector lists.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SegmentLayout {

  private final ItemLookup myLookup;
  private final NodeIndexer myIndexer;
  private final EdgeComparator myNodeComparator;

  public SegmentLayout(@NotNull ItemLookup lookup, @NotNull NodeIndexer indexer) {
    myLookup = lookup;
    myNodeComparator = new EdgeComparator(myLookup);
    myIndexer = indexer;
  }

  /**
   * Each holder's node gets its list position as column. The later steps run in this order because
   * each one reads the column list left by the step before it.
   */
  public void layout(@NotNull List segment) {
    for (int i = 0; i < segment.size(); i++) {
      GraphNode2 node = ((GraphNodeHolder) segment.get(i)).getNode();

      node.setColumn(i);
      int index = myIndexer.indexOf(node.getCommit());

      // The first node has no predecessor to take connectors from, so it keeps the indexer's
      // position.
      if (i == 0) {
        node.setIndex(index);
        updateEndColumn(node);
        continue;
      }

      GraphNode2 previousNode = ((GraphNodeHolder) segment.get(i - 1)).getNode();
      Object previousCommit = previousNode.getCommit();
      List previousParents = new ArrayList(myLookup.getParents(previousCommit));

      ConnectorColumns columns = ConnectorColumns.create(previousNode, false, true);

      stopConnectors(previousNode, columns);

      FileSet mergedBefore = collectMerges(previousNode, previousParents, columns.getColumns(false));

      BlockSplit split = splitConnectors(node, index, mergedBefore, columns);

      List clearParents = startNewConnectors(previousNode, node, mergedBefore, columns);

      moveConnector(node, index, columns);
      freeColumn(node, index, columns);
      columns.extendConnectors();
      assignColumn(node, index, columns);

      // Incoming is reset to the current columns, so connectors added later by linkConnectors and
      // relinkSplit are appended after them.
      node.getIncoming().clear();
      node.getIncoming().addAll(columns.getColumns(false));

      linkConnectors(clearParents, previousNode, node, mergedBefore, columns);

      relinkSplit(split, previousNode, node, columns);

      // Runs last because the end column depends on every incoming connector.
      updateEndColumn(node);
    }
  }

  private void stopConnectors(GraphNode2 node, ConnectorColumns columns) {
    for (GraphEdge c : (List<GraphEdge>) columns.getConnectors(node)) {
      columns.stopConnector(c, false);
    }
  }

  /**
   * With zero or one connector starting at node, nothing is split and no connector is kept.
   * Otherwise the sorted connector whose column at its end node equals index is kept, or the first
   * one if none matches. The rest are stopped and removed from mergeMap. E.g. end-columns 2, 4, 5
   * with index 4 keep the second connector and split the other two.
   */
  private BlockSplit splitConnectors(GraphNode2 node, int index, FileSet mergeMap, ConnectorColumns columns) {
    Object commit = node.getCommit();
    List<GraphEdge> multiColumnConnectors = new ArrayList<GraphEdge>();

    for (GraphEdge connector : columns.getColumns(false)) {
      if (connector.getStartNode() == node) {
        multiColumnConnectors.add(connector);
      }
    }

    if (multiColumnConnectors.size() <= 1) {
      return new BlockSplit(Collections.<GraphEdge>emptyList(), null);
    }

    multiColumnConnectors = CollectionUtils.sortedCopy(multiColumnConnectors, myNodeComparator);

    GraphEdge keep = null;
    List<GraphEdge> split = new ArrayList<GraphEdge>();
    for (GraphEdge c : multiColumnConnectors) {
      if (GraphEdge.getColumnAt(c, c.getEndNode().getIndex()) != index) {
        split.add(c);
      } else {
        Assertions.check(null == keep);
        keep = c;
      }
    }

    // Holds because at least two connectors were found and at most one was kept.
    Assertions.check(split.size() >= 1);
    if (null == keep) {
      keep = split.remove(0);
    }

    for (GraphEdge connector : split){
      columns.stopConnector(connector, false);
      mergeMap.remove(commit, connector);
    }

    return new BlockSplit(split, keep);
  }

  /**
   * A parent of node's commit is "clear" when mergeMap already holds connectors ending at it and
   * it is not the first parent or is previousNode's commit. Every other parent gets a new
   * connector here.
   */
  private List startNewConnectors(GraphNode2 node, GraphNode2 previousNode, FileSet mergeMap,
                                  ConnectorColumns columns) {

    Object commit = node.getCommit();
    Object previousCommit = previousNode.getCommit();

    List parents = new ArrayList(myLookup.getParents(commit));

    List clearParents = new ArrayList();
    List uncontinued = new ArrayList();

    for (int i = 0; i < parents.size(); i++) {
      Object parent = parents.get(i);
      if (mergeMap.get(parent).size() > 0 && (i > 0 || parent == previousCommit)) {
        clearParents.add(parent);
      } else {
        uncontinued.add(parent);
      }
    }

    List existingColumns = columns.getColumns(true);

    for (int i = 0; i < uncontinued.size(); i++) {
      Object parent = uncontinued.get(i);
      GraphNode2 parentNode = myLookup.find(parent);
      Object parentCommit = parentNode.getCommit();
      GraphEdge connector = new GraphEdge(node, parentNode);
      connector.getDetails().setOrder(myIndexer.indexOf(commit, parent));
      int index = myIndexer.indexOf(commit);
      int column = myIndexer.indexOf(parentCommit);
      // The first new connector starts at commit's position. A later one uses the parent's
      // position when that column lies past the list's end or is empty, and commit's position
      // otherwise.
      columns.startConnector(connector, i != 0 && (existingColumns.size() <= column || existingColumns.get(column) == null) ? column : index);
      node.getIncoming().add(connector);
    }

    return clearParents;
  }

  /**
   * Each clear parent gets a connector linked after the first sorted merging connector. It bends
   * from previousNode's column to that connector's column and is added to both nodes' incoming
   * lists.
   */
  private void linkConnectors(List clearParents, GraphNode2 node, GraphNode2 previousNode,
                              FileSet mergeMap, @NotNull ConnectorColumns columns) {
    Object commit = node.getCommit();

    for (Object parent : clearParents) {
      List<GraphEdge> incoming = CollectionUtils.sortedCopy(mergeMap.get(parent), myNodeComparator);

      // A parent is clear only when mergeMap has at least one connector for it.
      Assertions.check(incoming.size() >= 1);

      GraphEdge firstBlockline = incoming.iterator().next();
      int column = Assertions.checkNotNull(columns.indexOf(firstBlockline));

      GraphNode2 parentNode = myLookup.find(parent);

      GraphEdge connector = new GraphEdge(node, parentNode);
      connector.linkTo(node.getColumn(), firstBlockline);

      connector.getDetails().setOrder(myIndexer.indexOf(commit, parent));

      connector.addMovePoint(previousNode.getColumn(), column, ConnectorKind.END);

      if (previousNode.getCommit() != parent) {
        firstBlockline.retarget(node, previousNode);
      }

      node.getIncoming().add(connector);
      previousNode.getIncoming().add(connector);
    }
  }

  /**
   * Each split connector hangs off the kept connector, with an arrow to its own end column. With
   * an empty split list the loop never runs.
   */
  private void relinkSplit(BlockSplit split, GraphNode2 node, GraphNode2 previousNode, @NotNull ConnectorColumns columns) {
    GraphEdge keep = (GraphEdge) split.getSecond();
    for (GraphEdge connector : (List<GraphEdge>) split.getFirst()) {
      final int column = Assertions.checkNotNull(columns.indexOf(keep));
      connector.linkTo(node.getColumn(), keep);
      connector.addArrowPoint(node.getColumn(), GraphEdge.getColumnAt(connector, connector.getEndNode().getIndex()), ConnectorKind.START);
      connector.addMovePoint(previousNode.getColumn(), column, ConnectorKind.END);
      previousNode.getIncoming().add(connector);
    }
  }

  /**
   * Bumps index past each occupied slot it reaches, so the node slides right over taken columns.
   * E.g. index 1 with columns 1 and 2 occupied ends at 3. It stops at node's own connector, which
   * must sit at index.
   */
  private static void assignColumn(GraphNode2 node, int index, ConnectorColumns columns) {
    List existingColumns = columns.getColumns(true);
    for (int i = 0; i < existingColumns.size(); i++) {
      GraphEdge connector = (GraphEdge) existingColumns.get(i);
      if (null == connector) continue;
      if (connector.getStartNode() == node) {
        Assertions.check(index == GraphEdge.getColumnAt(connector, connector.getEndNode().getIndex()));
        break;
      }
      if (i == index) {
        index++;
      }
    }

    node.setIndex(index);
  }

  /**
   * E.g. index 2 with incoming extents 1 and 4 gives an end column of 4.
   */
  private static void updateEndColumn(GraphNode2 node) {
    int index = node.getIndex();
    for (GraphEdge connector : node.getIncoming()) {
      index = Math.max(index, connector.rowExtentFrom(node));
    }
    node.setEndColumn(index);
  }

  private static void moveConnector(GraphNode2 node, int index, ConnectorColumns columns) {
    List existingColumns = columns.getColumns(true);
    for (int i = 0; i < existingColumns.size(); i++) {
      GraphEdge connector = (GraphEdge) existingColumns.get(i);
      if (null == connector) continue;
      if (connector.getStartNode() == node) {
        // Only the first connector starting at node is moved, and only if it is not already at
        // index.
        if (i == index) break;
        columns.moveConnector(connector, index, false);
        break;
      }
    }
  }

  /**
   * Frees column only if it is inside the list and occupied, and no connector in the list starts
   * at node.
   */
  private static void freeColumn(GraphNode2 node, int column, ConnectorColumns columns) {
    List existingColumns = columns.getColumns(true);

    if (column >= existingColumns.size()) {
      return;
    }

    for (int i = 0; i < existingColumns.size(); i++) {
      GraphEdge connector = (GraphEdge) existingColumns.get(i);
      if (null == connector) {
        if (i == column) {
          return;
        }
      } else if (connector.getStartNode() == node) {
        return;
      }
    }

    columns.freeFirstColumn(column);
  }

  /**
   * For each parent of previousNode, records the connectors ending at that parent that started
   * elsewhere, keyed by the parent. No parents give an empty map.
   */
  private static FileSet collectMerges(GraphNode2 previousNode, List previousParents, List connectors) {
    final FileSet mergeMap = FileSet.create();

    for (Object parent : previousParents) {
      for (GraphEdge connector : (List<GraphEdge>) connectors) {
        Object startCommit = connector.getStartCommit();
        Object endCommit = connector.getEndCommit();

        if (startCommit != previousNode.getCommit() && endCommit == parent) {
          mergeMap.put(endCommit, connector);
        }
      }
    }

    return mergeMap;
  }
}
