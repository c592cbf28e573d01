/*
 * Shows a failed Git check as a user error attached to the Git path editor, built from the
 * exception's message and detail.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitFailureResult implements EdtResult {
   final NorteRexException error;
   final ExecutableVerifyTask task;

   GitFailureResult(ExecutableVerifyTask task, NorteRexException error) {
      this.task = task;
      this.error = error;
   }

   public void runInEdt(@NotNull DialogParent parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         String message = this.error.getMessage();
         // Falls back to a fixed text when the exception carries no message.
         if (message == null) {
            message = "Failed to verify the Git executable.";
         }

         // A null detail becomes an empty string, and a retryable error also gets a
         // UrlMenuProvider.
         ExceptionDisplay.show(new UserException(this.task.owner.executableSelector.getGitEditor(), message, TextUtils.nullToEmpty(this.error.getDetail()), this.error.isRetryable() ? new UrlMenuProvider() : null), parent);
      }
   }
}
