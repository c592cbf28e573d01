/*
 * Reports that the chosen Git executable lacks Git-Flow, attaching the error to the checkbox that
 * selects system Git-Flow.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitFlowMissingResult implements EdtResult {
   final ExecutableVerifyTask task;

   GitFlowMissingResult(ExecutableVerifyTask task) {
      this.task = task;
   }

   public void runInEdt(@NotNull DialogParent parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // Fails through Assertions if the selector has no such checkbox, since the error needs a
         // control to attach to.
         CheckboxField systemGitOption = Assertions.checkNotNull(this.task.owner.executableSelector.getSystemGitOption());
         ExceptionDisplay.show(new UserException(systemGitOption, "Git-Flow is not present.", "The specified Git executable does not support Git-Flow. If you don't have Git-Flow installed, you should switch to NorteRex's built-in Git-Flow support."), parent);
      }
   }
}
