/*
 * Runs git cherry-pick for one commit and turns each option into a flag: --no-commit unless
 * commitOnDemand, --allow-empty, --mainline n, and -x to record the source commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CherryPickCommand extends FileCommand {

    public CherryPickCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner context) {
        super(repository, context);
    }

    /**
     * Exit code 1 is treated as a conflict, not a failure, and reported through flush.
     */
    public void cherryPick(TextSource2 commit, @Nullable Integer mainline, boolean commitOnDemand, boolean allowEmpty, boolean addSourceRef, @NotNull CommandListener callback) {
        List arguments = new ArrayList<>();
        if (!commitOnDemand) {
            arguments.add("--no-commit");
        }

        // On Git older than 1.7.11, allowEmpty is dropped rather than passed as an option that
        // version lacks.
        if (allowEmpty && StringUtil.isVersionAtLeast(this.getGitVersion(), "1.7.11")) {
            arguments.add("--allow-empty");
        }

        if (mainline != null) {
            arguments.add("--mainline");
            arguments.add(String.valueOf(mainline.intValue()));
        }

        if (addSourceRef) {
            arguments.add("-x");
        }

        arguments.add(commit.getValue());
        CallbackAdapter c = new CallbackAdapter(callback, (ProgressTracker) null, true);
        // Runs interactively with 1 as the only accepted non-zero code, so a conflict returns
        // normally while any other failure throws from runCode.
        int exitCode = this.runCode("cherry-pick", arguments, c, true, (String) null, new int[]{1}, (CancelToken) null);
        if (exitCode == 1) {
            callback.flush();
        }
    }
}
