/*
 * Models HEAD as a RevisionTarget singleton: equality is by identity, the hash is a fixed
 * constant, and the string form is "head".
 */
package norterex;

final class HeadTarget extends RevisionTarget {
   HeadTarget() {
      super(null);
   }

   @Override
   public int hashCode() {
      // A constant hash agrees with identity equality, because only equal objects must share a
      // hash.
      return 2;
   }

   @Override
   public boolean equals(Object other) {
      return other == this;
   }

   @Override
   public String toString() {
      return "head";
   }
}
