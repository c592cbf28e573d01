/*
 * Deletes a branch with git branch -D, which removes it even when unmerged.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeleteBranchCommand extends GitCommand {
    public DeleteBranchCommand(@NotNull File directory, @NotNull GitRunner gitRunner) {
        super(directory, gitRunner);
    }

    /**
     * Remote-tracking branches add -r so the deletion applies to remote-tracking refs; the branch
     * title is passed as the name.
     */
    public void deleteBranch(@NotNull BranchName branch, @NotNull CommandListener listener) {
        List<String> args = new ArrayList();
        args.add("-D");
        if (branch.isRemoteTracking(false)) {
            args.add("-r");
        }

        args.add(branch.getTitle());
        this.run("branch", args, listener);
    }
}
