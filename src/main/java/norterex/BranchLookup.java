package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers which branch is the current head, which is its upstream, and which local branch tracks a
 * given ref.
 */
public class BranchLookup {
   private final Branch2 head;
   private final Branch2 trackedRef;
   private final Map trackedByRef;

   public BranchLookup(@Nullable Branch2 head, @Nullable Branch2 trackedRef, @NotNull Map trackedByRef) {
      if (trackedByRef == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.head = head;
         this.trackedRef = trackedRef;
         this.trackedByRef = trackedByRef;
      }
   }

   public boolean isHead(Branch2 branch) {
      // A ref counts as head either by its own head flag or by being equal to the current branch.
      return branch.isHeadRef() || branch.equals(this.head);
   }

   public boolean isTracked(Branch2 branch) {
      return branch.equals(this.trackedRef);
   }

   public Branch2 getTracked(Branch2 branch) {
      // Returns null when no branch tracks the given ref.
      return (Branch2)this.trackedByRef.get(branch);
   }
}
