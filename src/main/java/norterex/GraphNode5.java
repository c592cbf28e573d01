/*
 * Stores a commit graph node's links to its parent and child nodes and keeps both directions in
 * step. addParent and removeParent update this node's parents and the parent's children together.
 * copyLinks rebuilds a copy's links through a map from original nodes to copies. Callers see only
 * read-only views of the lists. Subclasses supply the commit time, an optional key and a row id,
 * and the id is also the node's value.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GraphNode5 extends AbstractCommitNode {

   public abstract long getCommitTime();

   /** The key the row is found by in its graph. */
   @Nullable
   public abstract Object getKey();

   /** The id the row is found by; never null. */
   @NotNull
   public abstract Object getRowId();

   @Override
   @NotNull
   public final Object getValue() {
      // The value is always the row id, and subclasses cannot override this.
      return getRowId();
   }

   /**
    * Every parent and child of source must have an entry in map, or the not-null check fails. The
    * copy's old links are cleared first and the source order is kept. Only the copy's own lists
    * change, so each copy in map must be processed to link both directions.
    */
   protected static void copyLinks(GraphNode5 source, GraphNode5 copy, Map map) {
      copy.parents.clear();

      for (int i = 0; i < source.parents.size(); i++) {
         GraphNode5 parent = (GraphNode5)source.parents.get(i);
         Object parentCopy = Assertions.checkNotNull(map.get(parent));
         copy.parents.add(parentCopy);
      }

      copy.children.clear();

      for (int i = 0; i < source.children.size(); i++) {
         GraphNode5 child = (GraphNode5)source.children.get(i);
         Object childCopy = Assertions.checkNotNull(map.get(child));
         copy.children.add(childCopy);
      }
   }

   private final List parents = new ArrayList(1);
   private final List children = new ArrayList(1);

   protected GraphNode5(@Nullable TextSource2 commit) {
      super(commit);
   }

   public final List getParents() {
      return Collections.unmodifiableList(this.parents);
   }

   public final List getChildren() {
      return Collections.unmodifiableList(this.children);
   }

   protected void addParent(GraphNode5 parent) {
      // A duplicate parent is rejected with an exception naming both nodes.
      if (this.parents.contains(parent))
         throw new RegistrationException(this.getComparator() + " " + parent);

      this.parents.add(parent);
      parent.children.add(this);
   }

   protected void removeParent(GraphNode5 parent) {
      // Removal requires the link to exist in both directions.
      Assertions.check(this.parents.contains(parent));
      Assertions.check(parent.children.contains(this));

      this.parents.remove(parent);
      parent.children.remove(this);
   }
}
