/*
 * Step that starts bisect through the captured environment. When the owning BisectStartAction's
 * start flag is set, it also marks bad with a null argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResetStep extends CancellableStep {
    final ClientEnvironment context;
    final BisectStartAction owner;

    ResetStep(BisectStartAction owner, ClientEnvironment context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public boolean process(
            @NotNull ClientEnvironment env,
            @NotNull OutputLineSink output,
            @NotNull PathChangeListener listener,
            @NotNull ProgressMonitor monitor,
            @NotNull CancelToken cancel) {
        // Uses the context field, not the env parameter, and markBad runs only after startBisect.
        BisectCommand command = this.context.getBisectCommand();
        command.startBisect();
        if (this.owner.start) {
            command.markBad(null);
        }
        return true;
    }
}
