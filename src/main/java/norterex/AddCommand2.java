/*
 * Builds argument lists for git add and passes them to the inherited runners. Explicit paths are
 * converted to repository files and run in batches; the update form runs once.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AddCommand2 extends FileCommand {
    public AddCommand2(@NotNull RepositoryRoot repository, @NotNull GitRunner gitRunner) {
        super(repository, gitRunner);
    }

    public void addPaths(List files, boolean force, @NotNull CommandListener listener, ProgressMonitor pm) {
        List<String> args = new ArrayList();
        if (force) {
            args.add("--force");
        }
        runInBatches("add", this.toRepoFiles(files), args, listener, pm);
    }

    /**
     * When files is true, --update stages only changes to tracked files. When false, the pathspec
     * "." is passed instead.
     */
    public void addUpdated(@NotNull CommandListener listener, boolean files) {
        List<String> args = new ArrayList();
        if (files) {
            args.add("--update");
        } else {
            args.add(".");
        }

        this.run("add", args, listener);
    }
}
