/*
 * Gives a three-way answer for a tag: OVERWRITE returns true, SKIP false and FAIL null. Callers
 * must test for null before unboxing, because unboxing null throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TagOverwritePolicy {
   TagOverwritePolicy FAIL = new TagOverwritePolicy() {
      @Override
      @Nullable
      public Boolean shallOverwriteTag(@NotNull BranchName name) {
         return null;
      }
   };
   TagOverwritePolicy OVERWRITE = new TagOverwritePolicy() {
      @Override
      @NotNull
      public Boolean shallOverwriteTag(@NotNull BranchName name) {
         return true;
      }
   };
   TagOverwritePolicy SKIP = new TagOverwritePolicy() {
      @Override
      @NotNull
      public Boolean shallOverwriteTag(@NotNull BranchName name) {
         return false;
      }
   };

   @Nullable
   Boolean shallOverwriteTag(@NotNull BranchName name);
}
