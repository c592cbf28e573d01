/*
 * Table column whose text for each FileComparator row is its file pattern.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DiffToolNameColumn extends TextOrderedColumn {
   final ExternalDiffToolPanel panel;

   DiffToolNameColumn(ExternalDiffToolPanel panel, String title) {
      super(title);
      this.panel = panel;
   }

   public String nameOf(@NotNull FileComparator comparator) {
      if (comparator == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      return comparator.getFilePattern();
   }

   @Override
   public String computeText(@NotNull Object item) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      return this.nameOf((FileComparator)item);
   }
}
