/*
 * A visitor that walks the whole model tree, counting nodes and their items and asserting
 * structural rules along the way. At each node it checks that sorted items and non-root children
 * share the owner's node context. It also checks that the owner's repository directory is a root
 * exactly when there is no default item or the default item's context differs. The target of each
 * root context goes into a shared set, and a repeated target fails the check. Totals go into the
 * first slot of a shared array that the caller reads after the walk.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ConsistencyChecker implements NodeVisitor {
   /**
    * A one-element array, so FileModel.countNodes can read counts[0] after accept returns.
    */
   final int[] counts;
   /**
    * FileModel copies this set into its tracked nodes once the walk finishes.
    */
   final Set visitedKeys;
   final FileModel model;

   ConsistencyChecker(FileModel model, int[] counts, Set visitedKeys) {
      this.model = model;
      this.counts = counts;
      this.visitedKeys = visitedKeys;
   }

   @Override
   public VisitResult visit(@NotNull NodeCollection collection) {
      if (collection == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // This adds one for the node itself; the item count is added below.
         this.counts[0]++;
         ManagedRepository ownerState = collection.getOwner().getState();
         ModelNode2 defaultItem = collection.getDefaultItem();
         NodeContext context = ownerState.getNodeContext();
         boolean dirty = ownerState.getRepoDirectory().isRoot();
         // The rule for a root-directory owner is no default item, or a default item in another
         // context. A non-root owner must share its default item's context.
         Assertions.check(dirty == (defaultItem == null || context != defaultItem.getState().getNodeContext()));
         this.counts[0] += collection.getItemCount();
         Iterator iterator = collection.getSortedItems().iterator();

         while(iterator.hasNext()) {
            DatedProjectNode entry = (DatedProjectNode)iterator.next();
            Assertions.check(entry.getNodeContext() == context);
         }

         iterator = collection.getMapValues().iterator();

         while(iterator.hasNext()) {
            ModelNode2 child = (ModelNode2)iterator.next();
            ManagedRepository childState = child.getState();
            Assertions.check(childState.getRepoDirectory().isRoot() || childState.getNodeContext() == context);
         }

         if (dirty) {
            // Set.add returns false on a duplicate, so two root nodes with the same target fail
            // here.
            Assertions.check(this.visitedKeys.add(context.getTarget()));
         }

         // The visitor always recurses, so every node in the tree is counted.
         return VisitResult.RECURSE;
      }
   }

   @Override
   public void afterVisit(@NotNull NodeCollection collection) {
      if (collection == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
   }
}
