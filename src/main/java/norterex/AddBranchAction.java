/*
 * Runs branch creation as a cancellable step by wrapping the stored AddBranchCommand in an
 * AddBranchTask, which gets the command's callback as its stash settings and the command's dialog
 * parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AddBranchAction extends CancellableStep {
   final AddBranchCommand operation;

   AddBranchAction(AddBranchCommand operation) {
      this.operation = operation;
   }

   @Override
   public boolean process(@NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
      // The sink's output mode serves as the command listener for the task.
      CommandListener commandListener = outputSink.getOutputMode();
      // The environment is passed twice: once as the task environment for the base class, and once
      // as the environment AddBranchTask uses for its checkout.
      new AddBranchTask(this, "Add Branch", environment, commandListener, true, false, progressMonitor, this.operation.callback, this.operation.dialogParent, environment).execute();
      // Always reports success. Failures come out only as a NorteRexException thrown from the
      // task.
      return true;
   }
}
