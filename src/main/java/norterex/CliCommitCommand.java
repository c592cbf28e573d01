/*
 * Builds the argument tail for a quiet git commit and adds -a, a message and --allow-empty only
 * when their fields are set; the setters chain.
 */
package norterex;

import java.io.File;

public class CliCommitCommand extends GitCliCommand {
    private boolean all;
    private String message;
    private boolean allowEmpty;

    public CliCommitCommand(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "commit");
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        command.add("-q");
        if (isAll())
            command.add("-a");
        // The flag and the message are added as two separate arguments, so a message containing
        // spaces, such as fix build, needs no quoting.
        if (getMessage() != null) {
            command.add("--message");
            command.add(getMessage());
        }
        if (allowEmpty)
            command.add("--allow-empty");
        return command;
    }

    public String getMessage() {
        return message;
    }

    public CliCommitCommand setMessage(String message) {
        this.message = message;
        return this;
    }

    public ExecutableCommand setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
        return this;
    }

    public boolean isAll() {
        return this.all;
    }
}
