/*
 * Background task that renames one branch in a repository: after checking its arguments it logs
 * the request and asks the repository's branch renamer to rename from the branch ref's current
 * title to newName, sending output through the console's output mode. It returns null. newName is
 * used as given; RenameBranchDialog has already rejected a null or unchanged name before
 * RenameBranchConfirmAction builds this task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RenameBranchTask extends SingleRepositoryTask {
    private final CommitRefProvider branch;
    private final String newName;

    public RenameBranchTask(RepositoryRoot repository, CommitRefProvider branch, String newName) {
        super(repository);
        this.branch = branch;
        this.newName = newName;
    }

    @Override
    protected EdtResult executeOn(@NotNull Changeset commit, @NotNull ClientEnvironment repo, @NotNull OutputLineSink console, @NotNull PathChangeListener updated, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel) {
        if (commit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (console == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (updated == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (progress == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        Log.info("Rename branch " + commit + " (newName=" + newName + ";oldId=" + this.branch + ")");
        // The old name is read from the ref at run time rather than stored, so it is the title the
        // ref has when the task executes.
        repo.getBranchRenamer().renameBranch(this.branch.getRef().getTitle(), newName, console.getOutputMode());
        return null;
    }
}
