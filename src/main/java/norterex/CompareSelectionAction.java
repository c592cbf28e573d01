/*
 * Enables and runs a compare for the current file selection. isApplicableTo enables it when a
 * selected file is comparable or exactly two changesets are selected. performOn then chooses one
 * of three paths: a compare against the repository for each comparable file, a direct compare of
 * two selected files, or a dialog whose CompareChoiceCallback calls back into compareSelectedPair
 * or showChangesDialog. The launcher field is also read by ShowChangesRunnable.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CompareSelectionAction extends MercurialActionBase {
   
   /**
    * Launcher used when a choice dialog is confirmed.
    */
   final CompareLauncher launcher;
   
   public CompareSelectionAction(HgRepositorySelection seb, @NotNull CompareLauncher helper, @NotNull MercurialViewContext options) {
      super(seb, options);
      this.launcher = helper;
      refreshEnabled();
   }
   
   @Override
   protected boolean isApplicableTo(@NotNull HgRepositorySelection e) {
      final Selection selection = e.getListModel();
      if (selection.isEmpty()) {
         return false;
      }

      // Check if any node is comparable
      Collection changes = selection.getItems();
      for (FileChange change : (Collection<FileChange>) changes) {
         if (isComparable(change)) {
            // At least one is ok
            return true;
         }
      }

      // Maybe the user likes to select two nodes and you can compare them against each other
      if (selection.getChangesets().size() == 2) {
         return true;
      }

      return false;
   }

   protected void performOn(@NotNull HgRepositorySelection e) {
      Collection changes = e.getListModel().getItems();
      // Holds only the items that pass isComparable, in selection order.
      List changedFiles = filterComparable(changes);

      // Example: with two selected files, one MODIFIED and one in unstaged CONFLICT, only one is
      // comparable, so the middle branch compares the pair directly; if both are MODIFIED, the
      // dialog asks.
      if (changes.size() != 2) {
         // No comparison of two files, simple compare
         if (changedFiles.size() > 0) {
            showChangesDialog(changedFiles);
         }
      }
      else if (changedFiles.size() != 2) {
         // One of the file is unchanged, so compare them against each other
         compareSelectedPair(changes);
      }
      else {
         // Ask what the user want
         TwoButtonDialog dlg = new TwoButtonDialog(
                  "Compare",
                  "Should the selected two files be compared with each other?",
                  "The files can be compared to their repository content or to each other.",
                  "Compare with Each Other",
                  "Compare with Repository", true, false, context.getDialogParent());
         
         dlg.show(new CompareChoiceCallback(this, changes, changedFiles));
      }
   }
   
   /**
    * Expects at least two items; with fewer, the second next() throws NoSuchElementException. Only
    * the first two in iteration order are used.
    */
   void compareSelectedPair(Collection changes) {
      // Compare two selected nodes
      Iterator iter = changes.iterator();
      FileChange a = (FileChange) iter.next();
      FileChange b = (FileChange) iter.next();

      // Store both currents
      ChangesNode srcNode = a.getNode();
      ChangesNode destNode = b.getNode();

      // Check status
      boolean src_current = hasReferenceStatus(a);
      boolean dest_current = hasReferenceStatus(b);

      launcher.compareLocal(srcNode, src_current, destNode, dest_current);
   }
   
   private boolean hasReferenceStatus(FileChange change) {
      // The flag that compareLocal receives as "current" is true only for MISSING status.
      return change.getStatusType() == StatusType.MISSING;
   }
   
   /**
    * Passes the file count and a ShowChangesRunnable to the open-files guard; that runnable
    * compares each file against the repository.
    */
   void showChangesDialog(List files) {
      OpenFilesGuard.checkOpenLimitWithDetail(files.size(), "Show Changes",
               "show changes for", "Show Changes", new ShowChangesRunnable(this, files),
               context.getDialogParent());
   }
   
   private List filterComparable(Collection items) {
      List result = new ArrayList<>(items.size());
      
      for (FileChange change : (Collection<FileChange>) items) {
         if (isComparable(change)) {
            result.add(change);
         }
      }
      
      return result;
   }
   
   /**
    * CONFLICT counts only when staged; MODIFIED, UNCHANGED and MERGED always count; every other
    * status is rejected.
    */
   private boolean isComparable(@NotNull FileChange ns) {
      StatusType status = ns.getStatusType();

      if (status == StatusType.CONFLICT) {
         return ns.isStaged();
      }

      return status == StatusType.MODIFIED
               || status == StatusType.UNCHANGED
               || status == StatusType.MERGED;
   }
}
