/*
 * Continues a stopped rebase. createConflictGuard builds an optional error dialog from a
 * repository snapshot. abortRebase checks the work tree, stages changes, commits them when an
 * interactive rebase is mid-way, and then asks git to continue. A dirty tree with unmerged files
 * stops with a NorteRexException. Untracked files make UntrackedFilesPrompt ask how to treat them,
 * and any answer other than the two handled options cancels the operation.
 */
package norterex;

import java.util.Objects;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.Nullable;

public final class GitRebaseContinueOperation extends AbstractRebaseAction {

    /**
     * Read by UntrackedFilesPrompt to place its dialog.
     */
    final DialogParent dialogParent;

    @Nullable
    public static EdtResult createConflictGuard( final GitRepoSnapshot repository ) {
        if (!repository.isFresh()) {
            return null;
        } else {
            return parent -> Dialogs.showErrorAsync( RebaseTexts.rebaseName(),
                    "Can't continue rebase with conflicts.",
                    "Please resolve all conflicts before continuing the rebase.",
                    false,
                    parent
            );
        }
    }

    public GitRebaseContinueOperation( final RepositoryRoot repository, final BranchCallback callback, final DialogParent promptFactory ) {
        super( repository, callback );
        this.dialogParent = promptFactory;
    }

    @Override
    @SneakyThrows
    protected boolean abortRebase( final Changeset changeset, final ClientEnvironment env, final OutputLineSink sink, final ProgressMonitor monitor ) {
        Log.info( "Rebase continue " + changeset );
        final CommandListener listener = sink.getOutputMode();
        final GitStatusCommand status = env.getGitStatusCommand();
        if (!status.isWorkTreeClean( SubmoduleIgnoreMode.DIRTY )) {
            if (status.hasUnmergedFiles()) {
                throw new NorteRexException(
                        "Can't continue rebase with conflicts.",
                        "Please resolve all conflicts before continuing the rebase."
                );
            }
            final boolean includeUntracked;
            if (env.getUntrackedFilesCommand().listUntrackedFiles().size() > 0) {
                // Option 4 leaves untracked files out of the add and option 8 includes them; any
                // other answer throws OperationCancelledException.
                switch (new UntrackedFilesPrompt( this ).getOption() ) {
                    case 4: {
                        includeUntracked = false;
                        break;
                    }
                    case 8: {
                        includeUntracked = true;
                        break;
                    }
                    default: {
                        throw new OperationCancelledException();
                    }
                }
            } else {
                includeUntracked = true;
            }
            env.getAddCommand().addUpdated( listener, includeUntracked );
            final GitRepositoryHandle repo = env.getGitRepo();
            final TextSource2 rebaseHead = RebaseSupport.getRebaseHead( repo );
            final TextSource2 head = repo.resolveHead();
            // A separate commit is made only when a rebase head is recorded, differs from HEAD,
            // and the repository is in an interactive rebase; it reuses the stored rebase message
            // so the staged changes are committed before continueRebase runs.
            if (rebaseHead != null && !Objects.equals( rebaseHead, head ) && repo.getRepository().getRepositoryState() == RepositoryState.REBASING_INTERACTIVE) {
                final String s = RebaseSupport.getRebaseMessage( repo );
                env.getGitCommitCommand().commit( s, false, false, false, false, false, null, listener, ProgressMonitor.NO_OP );
            }
        }
        env.getGitRebaseCommand().continueRebase( listener );
        return true;
    }

}
