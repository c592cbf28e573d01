package norterex;

import java.io.File;

/**
 * Builds "update-index -q [--ignore-submodules] [--refresh]", refreshing the stat information of
 * the index.
 */
public class ConfigView extends GitCliCommand {
    private boolean refresh;
    private boolean recursive = true;

    public ConfigView(FileOperationFactory repository, File workDir) {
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

    public ConfigView setCached(boolean refresh) {
        this.refresh = refresh;
        return this;
    }

    public ConfigView setRecursive(boolean recursive) {
        this.recursive = recursive;
        return this;
    }
}
