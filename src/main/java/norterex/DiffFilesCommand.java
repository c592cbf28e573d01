/*
 * Builds arguments for git diff-files. --quiet and --ignore-submodules are each added only when
 * enabled through their chaining setters, so with neither set nothing follows the subcommand name.
 */
package norterex;

import java.io.File;

public class DiffFilesCommand extends GitCliCommand {
    private boolean quiet;
    private boolean ignoreSubmodules;

    public DiffFilesCommand(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "diff-files");
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        // The flags are added in a fixed order, quiet first, regardless of the order in which the
        // setters were called.
        if (isQuiet())
            command.add("--quiet");
        if (isIgnoreSubmodules()) {
            command.add("--ignore-submodules");
        }
        return command;
    }

    public DiffFilesCommand setQuiet(boolean quiet) {
        this.quiet = quiet;
        return this;
    }

    public DiffFilesCommand setIgnoreSubmodules(boolean ignoreSubmodules) {
        this.ignoreSubmodules = ignoreSubmodules;
        return this;
    }

    private boolean isQuiet() {
        return this.quiet;
    }

    private boolean isIgnoreSubmodules() {
        return this.ignoreSubmodules;
    }
}
