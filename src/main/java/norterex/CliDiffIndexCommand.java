package norterex;

import java.io.File;

/**
 * Builds "diff-index [--cached] [--quiet] [--ignore-submodules] tree", comparing the given tree
 * with the index or the work tree.
 */
public class CliDiffIndexCommand extends GitCliCommand {
    private final RefOrCommitId tree;
    private boolean cached;
    private boolean quiet;
    private boolean ignoreSubmodules;

    public CliDiffIndexCommand(FileOperationFactory repository, File workDir, RefOrCommitId tree) {
        super(repository, workDir, "diff-index");
        this.tree = tree;
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        if (cached)
            command.add("--cached");
        if (quiet)
            command.add("--quiet");
        if (ignoreSubmodules)
            command.add("--ignore-submodules");
        command.add(tree.getDisplayName());
        return command;
    }

    public CliDiffIndexCommand setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    public CliDiffIndexCommand setQuiet(boolean quiet) {
        this.quiet = quiet;
        return this;
    }

    /**
     * Ignores changes in all submodules.
     */
    public CliDiffIndexCommand setAll(boolean ignoreSubmodules) {
        this.ignoreSubmodules = ignoreSubmodules;
        return this;
    }
}
