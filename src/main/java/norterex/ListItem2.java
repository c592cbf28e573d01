/*
 * A list entry built from a required primary changeset and an optional secondary one. The primary
 * changeset supplies the name and path that the columns and the tree use, and getAll returns both
 * changesets so the panel can collect them.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ListItem2 {
   private final Changeset primary;
   private final Changeset secondary;

   protected ListItem2(@NotNull Changeset primary, @Nullable Changeset secondary) {
      if (primary == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.primary = primary;
         this.secondary = secondary;
      }
   }

   @Override
   public String toString() {
      return this.primary.toString();
   }

   @NotNull
   public final Changeset getPrimary() {
      Changeset result = this.primary;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "smartgit/ListItem2", "getPrimary"));
      } else {
         return result;
      }
   }

   public final List getAll() {
      // Returns one element when there is no secondary changeset and two otherwise, with the
      // primary first; both list forms are fixed-size, so callers cannot add to them.
      return this.secondary != null ? Arrays.asList(this.primary, this.secondary) : Collections.singletonList(this.primary);
   }
}
