/*
 * Value type for a pair of revision targets whose start is required and whose end may be null.
 * equals, hashCode and toString all handle a null end the same way, so two ranges with equal
 * targets are interchangeable as map keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionRange {
   private final RevisionTarget from;
   private final RevisionTarget to;

   public RevisionRange(@NotNull RevisionTarget from, @Nullable RevisionTarget to) {
      if(from == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         this.from = from;
         this.to = to;
      }
   }

   @Override
   public int hashCode() {
      // XOR with 0 for a missing end gives a range without an end the same hash as its start
      // target.
      return this.from.hashCode() ^ (this.to != null?this.to.hashCode():0);
   }

   @Override
   public boolean equals(Object other) {
      if(other != null && other.getClass() == this.getClass()) {
         RevisionRange range = (RevisionRange)other;
         return Objects.equals(this.from, range.from) && Objects.equals(this.to, range.to);
      } else {
         return false;
      }
   }

   @Override
   public String toString() {
      // Example: a range from HEAD to some target prints "head-" followed by that target's string;
      // without an end, only the start is printed.
      return this.from + (this.to != null?"-" + this.to:"");
   }

   @NotNull
   public RevisionTarget getFrom() {
      RevisionTarget from = this.from;
      if(from == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return from;
      }
   }

   @Nullable
   public RevisionTarget getTo() {
      return this.to;
   }
}
