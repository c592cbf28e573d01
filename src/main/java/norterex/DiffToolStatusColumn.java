/*
 * Table column that describes how each FileComparator compares files and orders the rows by that
 * kind. addText writes a prefix for an external diff tool, an external viewer, or the built-in
 * comparison, followed for the external kinds by the command's file name and directory;
 * compareWithOrder ranks the kinds in that order and breaks ties by command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DiffToolStatusColumn extends AbstractColumn {
   final ExternalDiffToolPanel panel;

   DiffToolStatusColumn(ExternalDiffToolPanel panel, String title) {
      super(title);
      this.panel = panel;
   }

   public void addText(@NotNull FileComparator comparator, @NotNull TextAttributes attributes) {
      if (comparator == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (attributes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      if (comparator.isExternal()) {
         attributes.setLinkData("Diff tool: ");
         this.appendPath(comparator, attributes);
      } else if (comparator.isExternalViewer()) {
         attributes.setLinkData("Viewer: ");
         this.appendPath(comparator, attributes);
      } else {
         attributes.setLinkData(FileCompareStrings.getBuiltinCompareLabel());
      }

   }

   /**
    * Applies the ascending flag to the result of compareTools.
    */
   public int compare3(@NotNull FileComparator first, @NotNull FileComparator second, boolean ascending) {
      if (first == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (second == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      return Comparisons.applyOrder(this.compareTools(first, second), ascending);
   }

   /**
    * Orders by rank first; on equal rank the command strings decide, unless first reports isNone,
    * in which case the rank result of 0 is returned.
    */
   private int compareTools(FileComparator first, FileComparator second) {
      int result = Comparisons.compareInts(this.rank(first), this.rank(second));
      if (result == 0 && !first.isNone()) {
         ToolCommand firstCompare = first.getExternalCompare();
         ToolCommand secondCompare = second.getExternalCompare();
         return Comparisons.compareNullable(firstCompare.getCommand(), secondCompare.getCommand());
      } else {
         return result;
      }
   }

   /**
    * External diff tools rank 0, external viewers 1 and everything else 2, so in ascending order
    * diff tools come first.
    */
   private int rank(FileComparator comparator) {
      if (comparator.isExternal()) {
         return 0;
      } else if (comparator.isExternalViewer()) {
         return 1;
      } else {
         return 2;
      }
   }

   /**
    * Splits the command at its last slash or backslash (character codes 47 and 92): for
    * C:\tools\merge.exe the separator is at index 8, giving merge.exe, a space and (C:\tools) in
    * the auxiliary colour. A path without a separator, or with one only at index 0, is shown
    * whole; a null command adds nothing.
    */
   private void appendPath(FileComparator comparator, TextAttributes attributes) {
      ToolCommand externalCompare = comparator.getExternalCompare();
      String path = externalCompare.getCommand();
      if (path != null) {
         int separator = Math.max(path.lastIndexOf(47), path.lastIndexOf(92));
         if (separator > 0) {
            attributes.setLinkData(path.substring(separator + 1));
            attributes.setLinkData(" ");
            attributes.appendColored("(" + path.substring(0, separator) + ")", new ColorSpec("table.auxiliary.foregroundDark"));
         } else {
            attributes.setLinkData(path);
         }
      }

   }

   @Override
   public void addText(@NotNull Object item, @NotNull TextAttributes attributes) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (attributes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      // Rows are expected to be FileComparator instances.
      this.addText((FileComparator)item, attributes);
   }

   @Override
   public int compareWithOrder(@NotNull Object first, @NotNull Object second, boolean ascending) {
      if (first == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      if (second == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }

      return this.compare3((FileComparator)first, (FileComparator)second, ascending);
   }
}
