/*
 * Background task that deletes a list of branches for one repository, each of which must satisfy
 * isRemoteTracking(false) when the task is built. It walks the list through a ProgressIterator
 * and, per branch, checks whether the repository has a matching local branch. If so it deletes it
 * through the repository's svn command and then lets BranchRemovalHelper delete it and clean up
 * upstream and fetch configuration; otherwise it pushes a deletion of the branch's name on its
 * remote and reports the push result to the console.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteBranchTask extends SingleRepositoryTask {
    private final List branches;

    public DeleteBranchTask(@NotNull RepositoryRoot repository, @NotNull List branches) {
        super(repository);
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (branches == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.branches = branches;
        // Every entry must be a BranchName, or the cast fails; a branch failing
        // isRemoteTracking(false) hands false to Assertions.check.
        for (Object t : branches) {
            BranchName branch = (BranchName) t;
            Assertions.check(branch.isRemoteTracking(false));
        }
    }

    @Override
    @Nullable
    protected EdtResult executeOn(@NotNull Changeset commit, @NotNull ClientEnvironment repo, @NotNull OutputLineSink console, @NotNull PathChangeListener updated, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel) throws NorteRexException {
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
        // Built once per run, so its snapshot of branch configuration is taken before any branch
        // in the list is deleted.
        final BranchRemovalHelper helper = BranchRemovalHelper.forRepository(repo);
        final CommandListener listener = console.getOutputMode();
        final ProgressIterator i = new ProgressIterator(branches, progress);
        while (i.hasNext()) {
            final BranchName branch = (BranchName) i.next();
            Log.info("Remove branch " + branches + " from " + branch.remote() + " for " + commit + ".");
            // RemoteInfo is re-read for each branch, so the local-branch check sees deletions made
            // earlier in the loop.
            if (RemoteInfo.fromHandle(repo.getGitRepo(), repo.getCredentialsProvider()).hasLocalBranch(branch)) {
                repo.getSvnCommand().deleteRemoteBranch(branch, listener);
                helper.removeBranch(branch, listener);
            } else {
                // Without a local branch only the remote ref is deleted: requireRemote supplies
                // the remote and bareNameInRemote the name as it appears there; the
                // ProgressIterator doubles as the push's progress argument.
                final NamedItem remote = branch.requireRemote();
                PushHelper.reportResult(repo.getGitPushCommand().deleteRemoteRef(remote, branch.bareNameInRemote(), listener, i), console, true);
            }
        }
        // Returns null, so no result is handed back.
        return null;
    }
}
