/*
 * Presents graph nodes through the ItemLookup interface, giving their timestamps, index data and
 * visible parents. Nodes in the collapsed set show only their first parent, and other nodes show
 * all of them. The collapsed set is copied at construction, so later changes to the caller's set
 * have no effect.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GraphNodeAdapter implements ItemLookup {

   private final Set collapsedNodes;

   public GraphNodeAdapter(@NotNull Set collapsedNodes) {
      this.collapsedNodes = new HashSet(collapsedNodes);
   }

   @NotNull
   public GraphNode2 getNodeData(GraphNode5 node) {
      CommitGraphNode nodeData = node.getIndex();
      return nodeData;
   }

   public List getVisibleParents(GraphNode5 node) {
      List result = node.getParents();

      // collapsed nodes only show their first parent
      if (this.collapsedNodes.contains(node) && result.size() >= 2) {
         // The result is a view into the node's read-only parent list.
         result = result.subList(0, 1);
      }

      return result;
   }

   public Long getTimestamp(GraphNode5 node) {
      return node.getCommitTime();
   }

   @Override
   public Long getTimestamp(Object obj) {
      return this.getTimestamp((GraphNode5)obj);
   }

   @Override
   public List getParents(Object obj) {
      return this.getVisibleParents((GraphNode5)obj);
   }

   @Override
   @NotNull
   public GraphNode2 find(Object obj) {
      return this.getNodeData((GraphNode5)obj);
   }
}
