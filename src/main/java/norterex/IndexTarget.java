package norterex;

/**
 * The Index as the target of a revision selection; its single instance is RevisionTarget.INDEX.
 */
final class IndexTarget extends RevisionTarget {
   IndexTarget() {
      super(null);
   }

   @Override
   public int hashCode() {
      return 1;
   }

   @Override
   public boolean equals(Object other) {
      return other == this;
   }

   @Override
   public String toString() {
      return "index";
   }
}
