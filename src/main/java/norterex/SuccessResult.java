/*
 * Runs the onSuccess action once verification passes; that action is the one
 * ExecutablesPage.verifyAndRun passed in, so it runs only after the checks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SuccessResult implements EdtResult {
   final ExecutableVerifyTask task;

   SuccessResult(ExecutableVerifyTask task) {
      this.task = task;
   }

   public void runInEdt(@NotNull DialogParent parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.task.onSuccess.run();
      }
   }
}
