/*
 * AutoStashOperation whose operation checks out the target held by the parent CheckoutCallback.
 * The overwrite flag comes from the base class's call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PerformCheckoutTask extends AutoStashOperation {
  final CheckoutCallback parent;

  PerformCheckoutTask(CheckoutCallback parent, String label, ClientEnvironment environment, CommandListener context, boolean firstFlag, boolean secondFlag, ProgressMonitor progressMonitor, StashSettingsProvider errorHandler, DialogParent monitor) {
    super(label, environment, context, firstFlag, secondFlag, progressMonitor, errorHandler, monitor);
    this.parent = parent;
  }

  @Override
  protected void performOperation(boolean overwrite, @NotNull ClientEnvironment environment, CommandListener context, ProgressMonitor progressMonitor) throws NorteRexException {
    // Only overwrite, context and monitor vary; the null and the false and true arguments are
    // fixed for every checkout made here.
    environment.getGitCheckoutCommand().checkout(parent.target, null, overwrite, false, true, context, progressMonitor);
  }
}
