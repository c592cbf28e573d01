/*
 * Renames a branch by running git branch -M old new through the shared runner; -M forces the
 * rename even if the new name already exists.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BranchRenamer extends GitCommand {

    public BranchRenamer(@NotNull File directory, @NotNull GitRunner contexts) {
        super(directory, contexts);
    }

    public void renameBranch(String oldName, String newName, @NotNull CommandListener listener) {
        List args = new ArrayList<>();
        args.add("-M");
        args.add(oldName);
        args.add(newName);
        this.run("branch", args, listener);
    }

}
