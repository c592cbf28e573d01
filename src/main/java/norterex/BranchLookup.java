/*
 * Answers three lane-assignment questions about a branch: whether it is the head, whether it is
 * the head's tracked ref, and which branch the tracking map pairs it with. All three values are
 * fixed at construction.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchLookup {
   private final BranchName head;
   private final BranchName trackedRef;
   private final Map trackedByRef;

   public BranchLookup(@Nullable BranchName head, @Nullable BranchName trackedRef, @NotNull Map trackedByRef) {
      if (trackedByRef == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.head = head;
         this.trackedRef = trackedRef;
         this.trackedByRef = trackedByRef;
      }
   }

   public boolean isHead(BranchName branch) {
      // A branch counts as head either by its own flag or by equality with the head given at
      // construction. A null head leaves only the flag test.
      return branch.isHead() || branch.equals(this.head);
   }

   public boolean isTracked(BranchName branch) {
      return branch.equals(this.trackedRef);
   }

   public BranchName getTrackingBranch(BranchName branch) {
      // The map is keyed by upstream name with the ref that has that upstream as value (see
      // createRefLookup). A branch with no entry yields null.
      return (BranchName)this.trackedByRef.get(branch);
   }
}
