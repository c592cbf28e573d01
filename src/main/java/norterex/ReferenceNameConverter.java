/*
 * Table column whose text, for each FileComparator row, is the external compare command when the
 * comparator is external or an external viewer, and null otherwise.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReferenceNameConverter extends TextOrderedColumn {
   @Override
   public String computeText(@NotNull Object obj) {
      // The cast requires every row object to be a FileComparator.
      return extractName((FileComparator)obj);
   }

   public String extractName(@NotNull FileComparator obj) {
      if (!obj.isExternal() && !obj.isExternalViewer()) {
         return null;
      } else {
         return obj.getExternalCompare().getCommand();
      }
   }

   ReferenceNameConverter(ExternalDiffToolPanel owner, String name) {
      super(name);
      this.owner = owner;
   }

   final ExternalDiffToolPanel owner;
}
