/*
 * Shows a failed Mercurial check as a user error attached to the Hg path editor; unlike the Git
 * case it never adds a menu provider.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HgFailureResult implements EdtResult {
   final NorteRexException error;
   final ExecutableVerifyTask task;

   HgFailureResult(ExecutableVerifyTask task, NorteRexException error) {
      this.task = task;
      this.error = error;
   }

   public void runInEdt(@NotNull DialogParent parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         String message = this.error.getMessage();
         // Without an exception message a fixed text is used, and a null detail is shown as an
         // empty string.
         if (message == null) {
            message = "Failed to verify the Hg executable.";
         }

         ExceptionDisplay.show(new UserException(this.task.owner.executableSelector.getHgEditor(), message, TextUtils.nullToEmpty(this.error.getDetail())), parent);
      }
   }
}
