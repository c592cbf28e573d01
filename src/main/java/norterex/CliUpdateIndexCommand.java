package norterex;

import java.io.File;

/**
 * Builds "update-index -q [--ignore-submodules] [--refresh]", refreshing the stat information of
 * the index.
 */
public class CliUpdateIndexCommand extends GitCliCommand {
    private boolean refresh;
    private boolean recursive = true;

    public CliUpdateIndexCommand(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "update-index");
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        command.add("-q");
        // Not recursive: submodules are left alone. The option must precede --refresh.
        if (!recursive)
            command.add("--ignore-submodules");
        if (refresh)
            command.add("--refresh");
        return command;
    }

    public CliUpdateIndexCommand setCached(boolean refresh) {
        this.refresh = refresh;
        return this;
    }

    public CliUpdateIndexCommand setRecursive(boolean recursive) {
        this.recursive = recursive;
        return this;
    }
}
