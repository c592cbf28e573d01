/*
 * Runs external commands through a CommandRunner and routes their output to a listener; execute
 * accepts no extra exit codes, and executeOn is the single call into the runner.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class CommandBase {
    private final CommandRunner runner;

    protected CommandBase(@NotNull CommandRunner runner) {
        this.runner = runner;
    }

    protected final int execute(String command, List args, @NotNull CommandListener listener, CancelToken cancelToken) throws NorteRexException {
        return this.executeWithExitCodes(command, args, listener, new int[0], cancelToken);
    }

    /**
     * Exit code 0 or a listed code is returned as is, 1 is returned after the handler is flushed,
     * and any other code throws the failure from output.toFailure. binarySearch needs
     * customExitCodes sorted ascending: with {2, 5}, exit 5 returns 5 and exit 3 throws.
     */
    protected final int executeWithExitCodes(String command, List args, @NotNull CommandListener listener, int[] customExitCodes, CancelToken cancelToken) throws NorteRexException {
        ForwardingOutputHandler output = new ForwardingOutputHandler(this, listener);
        CommandListener processHandler = ProcessHandler.wrap(output);
        int exitCode = this.executeOn(command, args, new CommandProcessStreams(processHandler), cancelToken, processHandler);
        if(exitCode != 0 && Arrays.binarySearch(customExitCodes, exitCode) < 0) {
            if(exitCode == 1) {
                processHandler.flush();
            } else {
                throw output.toFailure(command, exitCode);
            }
        }

        return exitCode;
    }

    protected final int executeOn(String command, List args, ProcessStreamProvider streams, CancelToken cancelToken, ExecutedCommandListener fullProcessOutputReceiver) throws NorteRexException {
        return this.runner.execute(command, args, streams, fullProcessOutputReceiver, cancelToken);
    }
}
