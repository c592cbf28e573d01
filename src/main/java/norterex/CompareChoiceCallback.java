/*
 * Answers the two-button compare dialog: the primary option compares the two selected files with
 * each other, and the secondary opens a comparison against the repository for each comparable
 * file.
 */
package norterex;

import java.util.Collection;
import java.util.List;

class CompareChoiceCallback extends TwoOptionHandler {
   
   final Collection selection;
   final List changedFiles; 
   final CompareSelectionAction owner;
   
   CompareChoiceCallback(CompareSelectionAction owner, Collection selection, List changedFiles) {
      this.owner = owner;
      this.selection = selection;
      this.changedFiles = changedFiles;
   }
 
   
   @Override
   protected void onPrimary() {
      owner.compareSelectedPair(selection);
   }
   
   @Override
   protected void onSecondary() {
      owner.showChangesDialog(changedFiles);
   }
}
