package norterex;

/**
 * The working tree as a revision target; its single instance is RevisionTarget.WORKING_TREE.
 */
final class WorkingTreeTarget extends RevisionTarget {
   WorkingTreeTarget() {
      super(null);
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public boolean equals(Object other) {
      return other == this;
   }

   @Override
   public String toString() {
      return "working tree";
   }
}
