/*
 * A text column that shows each item's directory: the parent of the primary changeset's repository
 * path, as a relative string. computeText casts the row to ListItem2 and delegates to
 * getDirectory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DirectoryColumn extends TextOrderedColumn {
   final ChangeListPanel owner;

   DirectoryColumn(ChangeListPanel owner, String title) {
      super(title);
      this.owner = owner;
   }

   public String getDirectory(@NotNull ListItem2 item) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // This is the same string that fillTree uses as its grouping key, so the table and the
         // tree show identical directory names.
         return Assertions.checkNotNull(item.getPrimary().getRepoPath().getParent()).toRelativeString();
      }
   }

   @Override
   public String computeText(@NotNull Object item) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return this.getDirectory((ListItem2)item);
      }
   }
}
