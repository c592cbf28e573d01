/*
 * Runs a command-line tool through the repository's session. execute resets state, builds
 * arguments as the backend prefix, then getName, then the subclass's addArgs, runs them in
 * workDir, and stores stdout, stderr and the exit code. Non-empty output is logged as it is
 * stored: stdout at info level, stderr at warn level.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.File;
import java.util.List;

public abstract class ExecutableCommand {
    private final FileOperationFactory repository;
    private final File workDir;
    private String output;
    private String errorOutput;
    private int exitCode;

    protected abstract String getName();

    protected abstract ArgList addArgs(ArgList command);

    public ExecutableCommand(FileOperationFactory repository, File workDir) {
        this.repository = repository;
        this.workDir = workDir;
    }

    public String getOutput() {
        return this.output;
    }

    public int execute() {
        return execute(true);
    }

    public int execute(boolean throwExceptionOnNotZeroExitCode) {
        // Clearing first means that a run which throws before results arrive leaves empty output
        // and exit code -1, not the previous run's values.
        reset();
        ArgList command = buildArgs();
        List args = command.getArgs();
        return run(this.workDir, args, throwExceptionOnNotZeroExitCode);
    }

    public void setOutput(String output) {
        if (output != null && output.length() > 0) {
            Diagnostics.getLogger().info(output);
        }
        this.output = output;
    }

    public void setErrorOutput(String errorOutput) {
        if (errorOutput != null && errorOutput.length() > 0) {
            Diagnostics.getLogger().warn(errorOutput);
        }
        this.errorOutput = errorOutput;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    protected ArgList buildArgs() {
        ArgList command = this.repository.getBackend();
        command.add(getName());
        return addArgs(command);
    }

    private void reset() {
        setOutput("");
        setErrorOutput("");
        setExitCode(-1);
    }

    /**
     * Lombok's SneakyThrows rethrows checked exceptions from this body without a throws clause.
     */
    @SneakyThrows
    private int run(File workDir, List args, boolean throwExceptionOnNotZeroExitCode) {
        CommandResult result = this.repository.createSession(workDir, args);
        int exitCode = result.getExitCode();
        String output = result.getStdout();
        String errorOutput = result.getStderr();
        setOutput(output);
        setErrorOutput(errorOutput);
        setExitCode(exitCode);
        // Only the last line of stderr goes into the message, so warning: a, newline, fatal: b
        // yields fatal: b; stderr with no newline is used whole.
        if (exitCode != 0 && throwExceptionOnNotZeroExitCode) {
            int lastNewLine = errorOutput.lastIndexOf('\n');
            String errorMsg = lastNewLine == -1 ? errorOutput : errorOutput.substring(lastNewLine).trim();
            throw new ProcessExitException(exitCode, "Exit code " + exitCode + ": " + errorMsg);
        }
        return exitCode;
    }
}
