package norterex;

import java.io.File;

/**
 * Builds "reset -q [--hard] commit", moving the current branch to the commit and, when hard, the
 * index and work tree with it.
 */
public class CliResetCommand extends GitCliCommand {
    private final RefOrCommitId commit;
    private boolean force;

    public CliResetCommand(FileOperationFactory repository, File workDir, RefOrCommitId commit) {
        super(repository, workDir, "reset");
        this.commit = commit;
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        command.add("-q");
        if (force)
            command.add("--hard");
        command.add(commit.getDisplayName());
        return command;
    }

    public CliResetCommand setForce(boolean force) {
        this.force = force;
        return this;
    }
}
