/*
 * Sets a branch's upstream by running git branch, choosing the option syntax from the cached Git
 * version.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BranchUpstreamSetter extends GitCommand {

    public BranchUpstreamSetter(@NotNull File directory, @NotNull GitRunner contexts) {
        super(directory, contexts);
    }

    public void setUpstream(BranchName branch, BranchName base, @NotNull CommandListener listener) {
        List args = new ArrayList<>();
        // From 1.8 the code passes --set-upstream-to=<base> <branch>; below that it uses the older
        // --set-upstream form, which takes the branch first and the base second.
        if (StringUtil.isVersionAtLeast(this.getGitVersion(), "1.8")) {
            args.add("--set-upstream-to=" + base.getTitle());
            args.add(branch.getTitle());
        } else {
            args.add("--set-upstream");
            args.add(branch.getTitle());
            args.add(base.getTitle());
        }

        this.run("branch", args, listener);
    }

}
