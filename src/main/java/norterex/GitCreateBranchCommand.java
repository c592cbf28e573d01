/*
 * Creates a branch with git branch, always with --no-track so no upstream is configured.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitCreateBranchCommand extends GitCommand {
    public GitCreateBranchCommand(@NotNull File directory, @NotNull GitRunner gitRunner) {
        super(directory, gitRunner);
    }

    /**
     * overwrite adds -f, which lets an existing branch be reset to the start point. A null start
     * lets git branch from HEAD, for example "branch --no-track feature".
     */
    public void createBranch(@NotNull BranchName branch, @Nullable Pathed start, boolean overwrite, @NotNull CommandListener listener) {
        List<String> args = new ArrayList();
        if (overwrite) {
            args.add("-f");
        }

        args.add("--no-track");
        args.add(branch.getTitle());
        if (start != null) {
            args.add(start.getPath());
        }

        this.run("branch", args, listener);
    }
}
