/*
 * A node of the model tree for one path, with a parent link, children keyed by name, an entry list
 * and an optional repository state. Each change to state, children or entries clears the node's
 * cached Level2 stamps and climbs through ancestors whose subtree stamp is still set.
 * FileModel.applyState later fills cleared stamps through propagateState. accept walks the subtree
 * depth-first, handing the visitor each node as a NodeCollection and following the result to skip
 * or descend. The locked flag decides whether addEntry may keep an earlier entry with the same
 * name.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelNode2 {
   private final UnixPath path;
   private final ModelNode2 parent;
   private final ModelTree tree;
   /**
    * Entry names stay unique in this list; addEntry asserts it.
    */
   private List entries;
   /**
    * Created on first addChild and keyed by the child's last path segment. Null means the node has
    * no children.
    */
   private Map children;
   private ManagedRepository state;
   /**
    * A null local or subtree stamp means the node changed and has not been stamped again.
    */
   private Level2 localState;
   private Level2 subtreeState;
   private boolean locked;

   public ModelNode2(@NotNull UnixPath path, @Nullable ModelNode2 parent, @NotNull ModelTree tree) {
      this.entries = new ArrayList();
      if (path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (tree == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // A child's path must sit directly under its parent's path.
         Assertions.check(!FileModel.assertionsEnabled || parent == null || path.requireParent().equals(parent.path));
         this.path = path;
         this.parent = parent;
         this.tree = tree;
      }
   }

   public UnixPath getPath() {
      return this.path;
   }

   @NotNull
   public ManagedRepository getState() {
      ManagedRepository current = this.state;
      if (current == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return current;
      }
   }

   public boolean hasState() {
      return this.state != null;
   }

   public void setState(ManagedRepository state) {
      Assertions.check(!FileModel.assertionsEnabled || state.getModelPath().equals(this.path));
      this.state = state;
      // Only this node's local stamp is cleared, but the parent's stamps are still cleared by the
      // climb in invalidate.
      this.invalidate(true);
   }

   public void addChild(ModelNode2 child) {
      this.children = this.children != null ? this.children : new HashMap();
      // The check fails if a child with the same name was already present.
      Assertions.check(this.children.put(child.path.getName(), child) == null);
      this.invalidate(false);
   }

   public void addEntry(DatedProjectNode entry, boolean keepExisting) {
      // An unlocked node always drops a same-named entry before adding. A locked node drops it
      // only when keepExisting is false. Otherwise the check below requires that no such entry
      // exists.
      if (!this.locked || !keepExisting) {
         DatedProjectNode existing = this.findEntry(entry.getName());
         if (existing != null) {
            this.entries.remove(existing);
         }
      }

      Assertions.check(!FileModel.assertionsEnabled || this.findEntry(entry.getName()) == null);
      Assertions.check(this.entries.add(entry));
      this.invalidate(false);
   }

   @Nullable
   public DatedProjectNode findEntry(String name) {
      Iterator iterator = this.entries.iterator();

      DatedProjectNode entry;
      // A linear scan that returns the first entry with an equal name, or null if none matches.
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         entry = (DatedProjectNode)iterator.next();
      } while(!name.equals(entry.getName()));

      return entry;
   }

   public boolean filterEntries(@Nullable Predicate filter) {
      // A null filter removes every entry.
      if (filter == null) {
         this.entries.clear();
      } else {
         // Matching entries are copied into a new list. The method returns true when none remain.
         ArrayList kept = new ArrayList(this.entries.size());

         for(int i = 0; i < this.entries.size(); ++i) {
            DatedProjectNode entry = (DatedProjectNode)this.entries.get(i);
            if (filter.test(entry)) {
               kept.add(entry);
            }
         }

         this.entries = kept;
      }

      return this.entries.isEmpty();
   }

   @Nullable
   public ModelNode2 getChild(String name) {
      return this.children != null ? (ModelNode2)this.children.get(name) : null;
   }

   @Nullable
   public ModelNode2 getParent() {
      return this.parent;
   }

   public void accept(NodeVisitor visitor, boolean sorted) {
      NodeCollection collection = new NodeCollection(this, this.parent, this.entries, this.children, sorted, this.tree);
      VisitResult result = visitor.visit(collection);
      // SKIP runs neither the children nor afterVisit. JUST_POST_VISIT runs afterVisit only.
      // RECURSE visits the children, then runs afterVisit.
      if (result != VisitResult.SKIP) {
         if (result == VisitResult.RECURSE && this.children != null) {
            Collection childNodes = this.children.values();
            if (sorted) {
               // Sorted walks order children parent-first by path; otherwise the map's iteration
               // order is used.
               childNodes = CollectionUtils.sortedCopy(childNodes, ModelNodePathComparator.INSTANCE);
            }

            Iterator iterator = childNodes.iterator();

            while(iterator.hasNext()) {
               ModelNode2 child = (ModelNode2)iterator.next();
               child.accept(visitor, sorted);
            }
         }

         visitor.afterVisit(collection);
      }
   }

   public boolean isModified() {
      // True only when a state is set and its repository directory is a root.
      return this.state != null && this.state.getRepoDirectory().isRoot();
   }

   void invalidate(boolean localOnly) {
      this.localState = null;
      if (!localOnly) {
         this.subtreeState = null;
      }

      // The climb stops at the first ancestor whose subtree stamp is already null. It relies on
      // that ancestor's own ancestors having been cleared when it was.
      if (this.parent != null && this.parent.subtreeState != null) {
         this.parent.invalidate(false);
      }

   }

   Level2 getLocalState() {
      return this.localState;
   }

   Level2 getSubtreeState() {
      return this.subtreeState;
   }

   void propagateState(Level2 newState) {
      // Only null stamps are filled, so unchanged nodes keep their older stamps. The recursion
      // still reaches every descendant.
      if (this.localState == null) {
         this.localState = newState;
      }

      if (this.subtreeState == null) {
         this.subtreeState = newState;
      }

      if (this.children != null) {
         Iterator iterator = this.children.values().iterator();

         while(iterator.hasNext()) {
            ModelNode2 child = (ModelNode2)iterator.next();
            child.propagateState(newState);
         }
      }

   }

   public void setLocked(boolean locked, boolean recursive) {
      // Locking an already locked node throws RegistrationException carrying the path.
      if (locked && this.locked) {
         throw new RegistrationException(String.valueOf(this.path));
      } else {
         this.locked = locked;
         if (recursive) {
            // Recursion is allowed only for unlocking.
            Assertions.check(!locked);
            if (this.children != null) {
               Iterator iterator = this.children.values().iterator();

               while(iterator.hasNext()) {
                  ModelNode2 child = (ModelNode2)iterator.next();
                  child.setLocked(locked, recursive);
               }
            }

         }
      }
   }
}
