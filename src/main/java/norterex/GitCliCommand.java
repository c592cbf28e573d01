package norterex;

import java.io.File;

/**
 * A git command run through a FileOperationFactory session; the git subcommand name is given at
 * construction and subclasses append their own arguments after it.
 */
public abstract class GitCliCommand extends ExecutableCommand {
    private final String name;

    public GitCliCommand(FileOperationFactory repository, File workDir, String name) {
        super(repository, workDir);
        this.name = name;
    }

    @Override
    protected String getName() {
        return this.name;
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        return command;
    }
}
