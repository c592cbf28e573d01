/*
 * The visitor FileModel.applyState uses to pass nodes stamped newer than a baseline to a
 * NodeCallback. A node qualifies when its local stamp is greater than the target and, in strict
 * mode, its subtree stamp is too. A node that does not qualify is skipped together with its whole
 * subtree. The callback receives the owner's state, the sorted items, the children's states and
 * the default item's state, and its boolean result decides whether to descend.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class NodeCollector2 implements NodeVisitor {
   final Level2 targetState;
   final boolean strict;
   final NodeCallback callback;
   final FileModel model;

   NodeCollector2(FileModel model, Level2 targetState, boolean strict, NodeCallback callback) {
      this.model = model;
      this.targetState = targetState;
      this.strict = strict;
      this.callback = callback;
   }

   @Override
   public VisitResult visit(@NotNull NodeCollection collection) {
      if (collection == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         ModelNode2 owner = collection.getOwner();
         // Nodes that propagateState never stamped have null states here; a null state is
         // treated as not newer than the target.
         if (owner.getLocalState() != null && owner.getLocalState().isGreaterThan(this.targetState) && (!this.strict || owner.getSubtreeState() != null && owner.getSubtreeState().isGreaterThan(this.targetState))) {
            // Every child must have a state here; getState or checkNotNull fails otherwise.
            ArrayList childStates = new ArrayList();
            Iterator iterator = collection.getMapValues().iterator();

            while(iterator.hasNext()) {
               ModelNode2 child = (ModelNode2)iterator.next();
               childStates.add(Assertions.checkNotNull(child.getState()));
            }

            ModelNode2 defaultItem = collection.getDefaultItem();
            // A false result from the callback skips both the children and afterVisit.
            return this.callback.visit(owner.getState(), collection.getSortedItems(), childStates, defaultItem != null ? defaultItem.getState() : null) ? VisitResult.RECURSE : VisitResult.SKIP;
         } else {
            // Returning SKIP also stops the walk from reaching any child of this node.
            return VisitResult.SKIP;
         }
      }
   }

   @Override
   public void afterVisit(@NotNull NodeCollection collection) {
      if (collection == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
   }
}
