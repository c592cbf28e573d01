/*
 * Base for a reference that pairs a required key with an optional NodeKey target, which is stored
 * in the field extra.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LabeledRef {
   protected final TextSource2 key;
   final NodeKey extra;

   protected LabeledRef(@NotNull TextSource2 key, @Nullable NodeKey target) {
      if (key == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.key = key;
         this.extra = target;
      }
   }

   @Override
   public String toString() {
      // The key is printed alone, or followed by the target in parentheses when a target is set.
      return this.key + (this.extra != null ? " (" + this.extra + ")" : "");
   }
}
