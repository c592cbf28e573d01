/*
 * Cancellable step holding everything a checkout needs. process builds a PerformCheckoutTask with
 * both flags true, passing itself as parent so the task can read target back. It executes that
 * task and then reports true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CheckoutCallback extends CancellableStep {
  final String label;
  final CommandListener context;
  final StashSettingsProvider errorHandler;
  final DialogParent dialogParent;
  final Pathed target;

  CheckoutCallback(String label, CommandListener context, StashSettingsProvider errorHandler, DialogParent monitor, Pathed target) {
    this.label = label;
    this.context = context;
    this.errorHandler = errorHandler;
    this.dialogParent = monitor;
    this.target = target;
  }

  @Override
  public boolean process(@NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
    new PerformCheckoutTask(this, label, environment, context, true, true, progressMonitor, errorHandler, dialogParent).execute();
    // A failure inside execute would surface as an exception; a normal return always reports true.
    return true;
  }
}
