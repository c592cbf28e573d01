/*
 * Base runner for external git invocations in a fixed working directory. The run overloads fill in
 * defaults, wrap the listener in a CallbackAdapter and end in runCode, which checks the exit code.
 * runWithCallback and runWithHandler return the raw exit code unchecked. Every path ends in
 * execute, which hands the command, directory, stream handles, flags and argument array to the
 * shared GitRunner.
 */
package norterex;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitCommand {

    public static final Logger2 LOG = LoggerFactory.getLogger("norterex.operation.cgit");
    private final File directory;
    private final GitRunner context;

    public GitCommand(@NotNull File dir, @NotNull GitRunner executor) {
        this.directory = dir;
        this.context = executor;
    }

    protected final GitRunner getContext() {
        return this.context;
    }

    /**
     * Returns the runner's cached value, which subclasses pass as the version string to
     * StringUtil.isVersionAtLeast.
     */
    protected final String getGitVersion() {
        return this.context.getCachedValue();
    }

    protected final void run(String command, List<String> args, @NotNull CommandListener callback) {
        this.run(command, args, callback, false, (String) null, (CancelToken) null, (ProgressTracker) null);
    }

    protected final void run(String command, List<String> args, @NotNull CommandListener callback, @Nullable ProgressTracker tr) {
        this.run(command, args, callback, false, (String) null, (CancelToken) null, tr);
    }

    protected final void run(String command, List<String> args, @NotNull CommandListener callback, boolean interactive, @Nullable String revision, @Nullable CancelToken cancelToken, @Nullable ProgressTracker tr) {
        this.run(command, args, callback, interactive, revision, cancelToken, tr, false);
    }

    protected final void run(String command, List<String> args, @NotNull CommandListener callback, boolean interactive, @Nullable String revision, @Nullable CancelToken cancelToken, @Nullable ProgressTracker tr, boolean logProgress) {
        CallbackAdapter c = new CallbackAdapter(callback, tr, logProgress);
        this.run(command, args, c, interactive, revision, cancelToken);
    }

    protected final void run(String command, List<String> args, @NotNull CallbackAdapter callback, boolean interactive, @Nullable String revision, @Nullable CancelToken cancelToken) {
        // An empty expected-code array means any non-zero exit throws.
        this.runCode(command, args, callback, interactive, revision, new int[0], cancelToken);
    }

    protected final int runCode(String command, List<String> args, @NotNull CallbackAdapter callback, boolean interactive, @Nullable String revision, int[] expectedExitCodes, @Nullable CancelToken cancelToken) {
        return this.runCode(command, args, (ObjectConsumer) null, callback, interactive, revision, expectedExitCodes, cancelToken);
    }

    /**
     * Exit 0 always succeeds; any other code must appear in expectedExitCodes, which
     * Arrays.binarySearch needs sorted ascending. For example, {1} accepts exit 1, while exit 128
     * throws the failure built by the adapter. SneakyThrows lets that failure propagate even if it
     * is a checked exception.
     */
    @SneakyThrows
    protected final int runCode(String command, List<String> args, @Nullable ObjectConsumer consumerOutputChunk, @NotNull CallbackAdapter callback, boolean interactive, @Nullable String revision, int[] expectedExitCodes, @Nullable CancelToken cancelToken) {
        int exitCode = this.runWithRevision(command, args, consumerOutputChunk, ProcessHandler.wrap(callback), interactive, revision, cancelToken);
        if (exitCode != 0 && Arrays.binarySearch(expectedExitCodes, exitCode) < 0) {
            throw callback.toFailure(command, exitCode);
        } else {
            return exitCode;
        }
    }

    /**
     * No exit-code check here: the caller gets the code as is, with a non-interactive run and no
     * output consumer or git dir.
     */
    protected final int runWithCallback(String command, List<String> args, CommandListener callback, @Nullable CancelToken ct) {
        CommandProcessStreams streams = new CommandProcessStreams(callback);
        return this.execute(command, args, null, streams, ct, false, null, callback);
    }

    protected final int runWithHandler(String command, List<String> args, ProcessStreamProvider handler, @Nullable CancelToken cancelToken, ExecutedCommandListener callback) {
        return this.runWithHandler(command, args, handler, cancelToken, false, callback);
    }

    protected final int runWithHandler(String command, List<String> args, ProcessStreamProvider handler, @Nullable CancelToken cancelToken, boolean interactive, ExecutedCommandListener callback) {
        return this.execute(command, args, null, handler, cancelToken, interactive, null, callback);
    }

    /**
     * The value callers pass as revision arrives here and goes on to execute as gitDir.
     */
    protected final int runWithRevision(String command, List<String> args, @Nullable ObjectConsumer revOut, CommandListener callback, boolean interactive, @Nullable String gitDir, @Nullable CancelToken cancelToken) {
        CommandProcessStreams handler = new CommandProcessStreams(callback);
        return this.execute(command, args, revOut, handler, cancelToken, interactive, gitDir, callback);
    }

    private int execute(String command, List<String> arguments, @Nullable ObjectConsumer revOut, ProcessStreamProvider handler, @Nullable CancelToken cancelToken, boolean interactive, @Nullable String gitDir, ExecutedCommandListener callback) {
        // gitDir must be null or contain non-whitespace text; a blank value fails the assertion.
        Assertions.check(gitDir == null || TextUtils.trimToNull(gitDir) != null);
        // The argument list becomes an array in its given order, so callers control where options
        // and paths go.
        return this.context.execute(command, this.directory, revOut, handler.getStdout(), handler.getStderr(), handler.getStdin(), interactive, gitDir, cancelToken, callback, arguments.toArray(new String[arguments.size()]));
    }
}
