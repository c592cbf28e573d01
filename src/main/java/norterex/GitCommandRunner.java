/*
 * Runs git commands in a directory and returns the exit code with trimmed stdout and stderr text.
 * createSession reuses the runner's own ClientEnvironment when the directory is that environment's
 * repository directory. For any other directory it opens a temporary environment and closes it
 * when the command ends. Output is copied to the listener streams and to in-memory buffers.
 * Commands listed in safeCommands get a silent listener instead of the progress callback, whose
 * text reaches progressListener through TextProgressAdapter2.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GitCommandRunner extends FileOperationFactory {
    /**
     * Command names that run with CommandListener.silent instead of the progress callback.
     */
    private static final Set safeCommands;
    private final ClientEnvironment environment;
    private final EnvironmentFactory environmentFactory;
    private final CommandListener settings;
    final ProgressMonitor progressListener;

    static {
        safeCommands = new HashSet();
        safeCommands.add("config");
        safeCommands.add("diff-files");
        safeCommands.add("diff-index");
    }

    public GitCommandRunner(ClientEnvironment environment, EnvironmentFactory environmentFactory, CommandListener settings, ProgressMonitor progressListener) {
        this.environment = environment;
        this.environmentFactory = environmentFactory;
        this.settings = settings;
        this.progressListener = progressListener;
    }

    @Override
    @NotNull
    public ArgList getBackend() {
        ArgList backend = ArgList.create();
        if (backend == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return backend;
        }
    }

    @Override
    @NotNull
    public CommandResult createSession(File directory, List args) {
        try {
            // The list must hold at least the command name.
            Assertions.check(args.size() >= 1);
            String command = (String) args.get(0);
            boolean silent = safeCommands.contains(command);
            // The remaining entries become the command's arguments; for example, ["config",
            // "--get", "x"] runs config with two arguments.
            List commandArgs = args.subList(1, args.size());
            ClientEnvironment env = this.openEnvironment(directory);

            try {
                // Progress goes through a ProgressTracker labelled "Checking out files: " into
                // TextProgressAdapter2, and from there to progressListener.
                CallbackAdapter callback = new CallbackAdapter(this.settings, new ProgressTracker(new TextProgressAdapter2(this), "Checking out files: "));
                CommandProcessStreams streams = new CommandProcessStreams(silent ? CommandListener.silent : ProcessHandler.wrap(callback));
                ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
                ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
                // The tee streams let output reach the listener streams while it is also captured
                // for the result.
                TeeOutputStream stdout = new TeeOutputStream(streams.getStdout(), outBuffer);
                TeeOutputStream stderr = new TeeOutputStream(streams.getStderr(), errBuffer);
                if (false) throw (NorteRexException) null;
                // Runs in the environment's repository directory with CancelToken.NEVER, so
                // nothing here can cancel the command.
                int exitCode = env.getGitCommand().execute(command, env.getRepositoryDirectory(), stdout, stderr, streams.getStdin(), false, (String) null, CancelToken.NEVER, this.settings, (String[]) commandArgs.toArray(new String[commandArgs.size()]));
                // The captured bytes are decoded with the platform default charset and trimmed at
                // both ends.
                String outText = (new String(outBuffer.toByteArray())).trim();
                String errText = (new String(errBuffer.toByteArray())).trim();
                CommandResult result = new CommandResult(exitCode, outText, errText);
                if (result == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                } else {
                    return result;
                }
            } catch (NorteRexException e) {
                // A NorteRexException from the command is wrapped as a GitException.
                throw GitException.wrap(e);
            } finally {
                // Runs on success and on failure; closeEnvironment leaves the shared environment
                // open.
                this.closeEnvironment(env);
            }
        } catch (Throwable thrown) {
            // Any other throwable reaches the caller unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Only environments opened by openEnvironment for another directory are closed; the
     * constructor's environment stays open for reuse.
     */
    private void closeEnvironment(ClientEnvironment env) {
        if (env == this.environment) {
        } else {
            env.close();
        }
    }

    /**
     * Compares with File.equals, so the same directory written as a different path opens a new
     * environment.
     */
    private ClientEnvironment openEnvironment(File directory) {
        if (directory.equals(this.environment.getRepositoryDirectory())) {
            return this.environment;
        } else {
            return this.environmentFactory.createClientEnvironment(new DirectoryRepository(directory));
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
