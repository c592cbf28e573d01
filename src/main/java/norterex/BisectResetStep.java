/*
 * Step that resets bisect through the environment captured at construction and reports success.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BisectResetStep extends CancellableStep {
    final ClientEnvironment context;
    final BisectResetCommand owner;

    BisectResetStep(BisectResetCommand owner, ClientEnvironment context) {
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
        // The context field is used, not the env parameter, so the reset goes to the environment
        // given by BisectResetCommand.
        BisectCommand command = this.context.getBisectCommand();
        command.resetBisect();
        return true;
    }
}
