/*
 * Answers the two-option compare dialog: the primary choice compares the two selected items with
 * each other, the secondary shows each comparable item's changes separately.
 */
package norterex;

import java.util.Collection;
import java.util.List;

class CompareSelectionCallback extends TwoOptionHandler {
   final Collection selection;
   final List changedFiles;
   final FileCompareActions owner;

   CompareSelectionCallback(FileCompareActions actions, Collection collection, List list) {
      this.owner = actions;
      this.selection = collection;
      this.changedFiles = list;
   }

   @Override
   protected void onPrimary() {
      this.owner.compareSelected(this.selection);
   }

   @Override
   protected void onSecondary() {
      this.owner.showChanges(this.changedFiles);
   }
}
