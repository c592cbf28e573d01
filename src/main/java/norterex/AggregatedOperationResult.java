/*
 * Holds the combined outcome of a MultiRepositoryOperation over several repositories and applies
 * it on the event dispatch thread, showing errors first and then each repository's own result.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class AggregatedOperationResult implements EdtResult {
   final List errors;
   final List results;
   final MultiRepositoryOperation owner;

   AggregatedOperationResult(MultiRepositoryOperation owner, List errors, List results) {
      this.owner = owner;
      this.errors = errors;
      this.results = results;
   }

   @Override
   public void runInEdt(@NotNull DialogParent dialogParent) {
      // One error is shown as it is. Several errors are replaced by a single summary error that
      // points to the output view. With no errors, no dialog is shown.
      if (this.errors.size() == 1) {
         ErrorDialogs.showErrorLater((NorteRexException) this.errors.get(0), false, dialogParent);
      } else if (this.errors.size() > 1) {
         ErrorDialogs.showErrorLater(new NorteRexException("Operation failed for at least one repository.", "Check the Output-view for details."), false, dialogParent);
      }

      // The per-repository results run after the error dialog is requested, in list order, even
      // when some repositories failed.
      for (EdtResult result : (List<EdtResult>) this.results) {
         result.runInEdt(dialogParent);
      }
   }
}
